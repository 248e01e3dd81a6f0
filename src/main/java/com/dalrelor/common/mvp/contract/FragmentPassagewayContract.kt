/*
 * Couples an abstract presenter and an abstract lazy fragment view for speed and
 * VehicleAisleParams settings, each naming the other as its generic type argument. The presenter's
 * get calls return nothing, while checkValidate answers directly with a Boolean.
 */
package com.dalrelor.common.mvp.contract

import android.graphics.Point
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VehicleAisleParams
import com.dalrelor.common.mvp.base.view.IRequestView
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

interface FragmentPassagewayContract {

    abstract class FragmentPassagewayPresenter : BasePresenterImpl<FragmentPassagewayView>() {

        //get ---------------------------------------------------------

        abstract fun getSpeed()

        abstract fun getPassagewayParams()

        //set ---------------------------------------------------------

        abstract fun setSpeed(data: SpeedData)

        abstract fun setPassagewayParams(data: VehicleAisleParams)

        //ext ---------------------------------------------------------

        abstract fun checkValidate(leftTop: Point, leftBottom: Point, rightTop: Point, rightBottom: Point): Boolean
    }

    abstract class FragmentPassagewayView : LazyFragment<FragmentPassagewayPresenter>(), IRequestView {

        /**
         * Takes a nullable SpeedData, unlike onGetPassagewayData, so implementations have to
         * handle null.
         */
        abstract fun onGetSpeed(data: SpeedData?)

        abstract fun onGetPassagewayData(data: VehicleAisleParams)
    }
}
