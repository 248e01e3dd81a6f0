/*
 * Pairs an abstract presenter with an abstract lazy fragment view for speed and wheel parameters,
 * each naming the other as its generic type argument.
 */
package com.dalrelor.common.mvp.contract

import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.WheelParamData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentWheelContract {

    abstract class FragmentWheelPresenter : BasePresenterImpl<FragmentWheelView>() {

        //get ---------------------------------------------------------

        abstract fun getSpeed()

        abstract fun getWheelParams()

        //set ---------------------------------------------------------

        abstract fun setSpeed(data: SpeedData)

        abstract fun setWheelParams(data: WheelParamData)

        /**
         * Takes no arguments and returns nothing, unlike the other setters.
         */
        abstract fun autoCalibration()
    }

    abstract class FragmentWheelView : LazyFragment<FragmentWheelPresenter>(), IRequestView {

        abstract fun onGetSpeed(data: SpeedData?)

        /**
         * Receives a list of ParamParseData rather than the WheelParamData that setWheelParams
         * sends.
         */
        abstract fun onGetWheelData(list: List<ParamParseData>)
    }
}
