/*
 * Declares the presenter and lazy-fragment view pair for drunk-check settings: one get answered
 * through onGetDrunkSettingParams and one set.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.DrunkSettingParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentDrunkSettingContract
 */
interface FragmentDrunkSettingContract {

    abstract class FragmentDrunkSettingPresenter: BasePresenterImpl<FragmentDrunkSettingView>() {
        abstract fun getDrunkSettingParams()
        /**
         * Returns nothing; its outcome is declared to reach the view only through IRequestView.
         */
        abstract fun setDrunkSettingParams(drunkSettingParams: DrunkSettingParams)
    }

    abstract class FragmentDrunkSettingView: LazyFragment<FragmentDrunkSettingPresenter>(), IRequestView {
        abstract fun onGetDrunkSettingParams(params: DrunkSettingParams)
    }
}
