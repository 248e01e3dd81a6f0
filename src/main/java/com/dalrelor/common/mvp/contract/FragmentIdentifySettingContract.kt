/*
 * Declares the presenter and lazy-fragment view pair for identify settings: one IdentifyParams
 * type is read through onGetIdentifyParams and written back with setIdentifyParams.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.IdentifyParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentIdentifySettingContract
 */
interface FragmentIdentifySettingContract {

    abstract class FragmentIdentifySettingPresenter: BasePresenterImpl<FragmentIdentifySettingView>() {

        abstract fun getIdentifyParams()
        /**
         * Returns nothing; success or failure is declared to come through IRequestView.
         */
        abstract fun setIdentifyParams(identifyParams: IdentifyParams)
    }

    abstract class FragmentIdentifySettingView: LazyFragment<FragmentIdentifySettingPresenter>(), IRequestView {
        abstract fun onGetIdentifyParams(identifyParams:IdentifyParams)
    }
}
