/*
 * Declares the presenter and lazy-fragment view pair for simulated alarm data: the presenter reads
 * and writes one SimulateAlarmData, and the view gets the read result through
 * onGetSimulateAlarmData.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.SimulateAlarmData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentAlarmImitateContract
 */
interface FragmentAlarmImitateContract {

    abstract class FragmentAlarmImitatePresenter: BasePresenterImpl<FragmentAlarmImitateView>() {
        abstract fun getSimulateAlarmData()
        /**
         * Returns nothing; outcome is declared to reach the view through the IRequestView
         * callbacks.
         */
        abstract fun setSimulateAlarmData(data: SimulateAlarmData)
    }

    abstract class FragmentAlarmImitateView: LazyFragment<FragmentAlarmImitatePresenter>(), IRequestView {
        abstract fun onGetSimulateAlarmData(data: SimulateAlarmData)
    }
}
