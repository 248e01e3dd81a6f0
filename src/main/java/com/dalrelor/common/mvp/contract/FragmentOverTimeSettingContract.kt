/*
 * Ties an abstract presenter for DrivingFatigueParams to an abstract lazy fragment view, each
 * naming the other as its generic type argument.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.DrivingFatigueParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentOverTimeSettingContract {

    abstract class FragmentOverTimeSettingPresenter : BasePresenterImpl<FragmentOverTimeSettingView>() {

        //get ---------------------------------------------------------

        abstract fun getOverTimeParams()

        //set ---------------------------------------------------------

        abstract fun setOverTimeParams(params: DrivingFatigueParams)
    }

    abstract class FragmentOverTimeSettingView : LazyFragment<FragmentOverTimeSettingPresenter>(), IRequestView {
        /**
         * getOverTimeParams returns nothing, so any fetched DrivingFatigueParams must reach the
         * view through another route, and this callback takes that type.
         */
        abstract fun onGetOverTimeParams(data: DrivingFatigueParams)
    }
}
