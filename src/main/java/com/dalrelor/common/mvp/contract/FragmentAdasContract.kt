/*
 * Declares the presenter and lazy-fragment view pair for Adas parameters and speed. The
 * presenter's get and set calls return nothing, so data is declared to reach the view through
 * onGetAdasData and onGetSpeed, and request status through the IRequestView callbacks.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.AdasParamData
import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentAdasContract
 */
interface FragmentAdasContract {

    abstract class FragmentAdasPresenter: BasePresenterImpl<FragmentAdasView>() {
        abstract fun getAdasParams()
        abstract fun setAdasParams(adasParamData: AdasParamData)

        abstract fun getSpeed()
        abstract fun setSpeed(speedData: SpeedData)
    }

    abstract class FragmentAdasView: LazyFragment<FragmentAdasPresenter>(), IRequestView {
        abstract fun onGetAdasData(dataList: List<ParamParseData>)
        /**
         * speedData is nullable, so an implementation must handle a missing speed value.
         */
        abstract fun onGetSpeed(speedData: SpeedData?)
    }
}
