/*
 * Declares the presenter and lazy-fragment view pair for Bsd alarm settings, sensor output type
 * and speed. The presenter can read and write the alarm settings but only read the other two; each
 * read result is declared to reach the view through its matching onGet callback.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.BsdAlarmSettingParams
import com.dalrelor.common.bean.SensorOutTypeResult
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentBsdSettingContract {

    abstract class FragmentBsdSettingPresenter: BasePresenterImpl<FragmentBsdSettingView>() {
        abstract fun getBsdSettingParams()
        abstract fun setBsdSettingParams(bsdAlarmSettingParams: BsdAlarmSettingParams)
        abstract fun getSensorOutType()
        abstract fun getSpeed()
    }

    abstract class FragmentBsdSettingView: LazyFragment<FragmentBsdSettingPresenter>(), IRequestView {
        abstract fun onGetBsdSettingParams(params: BsdAlarmSettingParams)
        abstract fun onGetSensorOutType(outTypeResult: SensorOutTypeResult)
        /**
         * Unlike the speed callbacks in other contracts here, this one takes a non-null SpeedData.
         */
        abstract fun onGetSpeed(speedData: SpeedData)
    }
}
