/*
 * Binds an abstract presenter and an abstract lazy fragment view to each other through their
 * generic type arguments, so each names the other as the partner it works with.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.OverSpeedParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentOverSpeedSettingContract {

    abstract class FragmentOverSpeedSettingPresenter : BasePresenterImpl<FragmentOverSpeedSettingView>() {

        //get ---------------------------------------------------------

        abstract fun getOverSpeedParams()

        //set ---------------------------------------------------------

        abstract fun setOverSpeedParams(params: OverSpeedParams)
    }

    abstract class FragmentOverSpeedSettingView : LazyFragment<FragmentOverSpeedSettingPresenter>(), IRequestView {
        /**
         * Takes the same OverSpeedParams type that the presenter's setter sends.
         */
        abstract fun onGetOverSpeedParams(data: OverSpeedParams)
    }
}
