/*
 * Pairs an abstract presenter with an abstract lazy fragment view for LowVoltageData, the two
 * classes naming each other as generic type arguments.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.LowVoltageData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentPowerSettingContract {

    abstract class FragmentPowerSettingPresenter : BasePresenterImpl<FragmentPowerSettingView>() {

        //get ---------------------------------------------------------

        abstract fun getLowVoltage()

        //set ---------------------------------------------------------

        abstract fun setLowVoltage(data: LowVoltageData)
    }

    abstract class FragmentPowerSettingView : LazyFragment<FragmentPowerSettingPresenter>(), IRequestView {
        /**
         * Receives the same LowVoltageData type that setLowVoltage sends.
         */
        abstract fun onGetLowVoltage(data: LowVoltageData)
    }
}
