/*
 * Binds an abstract presenter to an abstract lazy fragment view for SpeedData, each naming the
 * other as its generic type argument.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentSpeedSettingContract {

    abstract class FragmentSpeedSettingPresenter : BasePresenterImpl<FragmentSpeedSettingView>() {

        //get ---------------------------------------------------------

        abstract fun getSpeed()

        //set ---------------------------------------------------------

        abstract fun setSpeed(data: SpeedData)
    }

    abstract class FragmentSpeedSettingView : LazyFragment<FragmentSpeedSettingPresenter>(), IRequestView {
        /**
         * Takes non-null SpeedData here, unlike the nullable form in other contracts' onGetSpeed.
         */
        abstract fun onGetSpeed(data: SpeedData)
    }
}
