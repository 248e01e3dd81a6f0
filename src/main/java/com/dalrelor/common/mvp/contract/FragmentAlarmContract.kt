/*
 * Declares the presenter and lazy-fragment view pair for alarm settings. The presenter fetches
 * with two getters and writes through four separate setters, each taking one part of the settings,
 * and returns nothing. Results come back through the view's onGet callbacks, with request status
 * through IRequestView.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.AlarmEnableData
import com.dalrelor.common.bean.AlarmParamData
import com.dalrelor.common.bean.AlarmSenseData
import com.dalrelor.common.bean.AlarmSpeedAndReportParams
import com.dalrelor.common.bean.SenseInfo
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentAlarmContract
 */
interface FragmentAlarmContract {

    abstract class FragmentAlarmPresenter: BasePresenterImpl<FragmentAlarmView>() {

        abstract fun getAlarmParam()
        abstract fun getAlarmSense()
        /**
         * Each setter sends one settings object on its own, so changing parameters, sense, enable
         * flags and speed/report values means separate calls.
         */
        abstract fun setAlarmParam(paramData: AlarmParamData)
        abstract fun setAlarmSense(paramData: AlarmSenseData)
        abstract fun setAlarmEnable(enableData: AlarmEnableData)
        abstract fun setAlarmSpeedAndReport(paramData: AlarmSpeedAndReportParams)
    }

    abstract class FragmentAlarmView: LazyFragment<FragmentAlarmPresenter>(), IRequestView {

        /**
         * Delivers the sense list and the enable flags in one call, so the view receives both
         * together.
         */
        abstract fun onGetAlarmData(data: List<SenseInfo>, enable: AlarmEnableData)
        abstract fun onGetAlarmParam(data: AlarmParamData)
    }
}
