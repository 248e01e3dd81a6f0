/*
 * Declares the presenter and lazy-fragment view pair for Bsd calibration, shielded areas, camera
 * setup and speed. Most presenter calls return nothing and answer through the view's on callbacks,
 * while a few return values directly or through a lambda. getDefaultBsdData, getDrawPoint,
 * checkPointValidate and getPointFromText give results to the caller at once, and the dialog
 * methods hand the user's choice to a result lambda instead of the view.
 */
package com.dalrelor.common.mvp.contract

import android.graphics.Point
import android.widget.TextView
import com.dalrelor.common.bean.BsdCalibrationData
import com.dalrelor.common.bean.BsdCalibrationParams
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.CameraPosition
import com.dalrelor.common.bean.ShieldedAreaData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.mvp.base.view.IRequestView
import com.dalrelor.common.widget.BsdDrawData
import com.monke.basemvplib.LazyFragment
import com.monke.basemvplib.impl.BasePresenterImpl

/**
 * FragmentBsdItemContract
 */
interface FragmentBsdItemContract {

    abstract class FragmentBsdItemPresenter: BasePresenterImpl<FragmentBsdItemView>() {
        abstract fun getCameraEnable()

        abstract fun getCameraPosition()

        /**
         * Returns a value at once, keyed by setupPosition, and may return null, so callers must
         * check before use.
         */
        abstract fun getDefaultBsdData(setupPosition: Int): BsdCalibrationData?

        abstract fun getBsdConfigList()

        abstract fun getBsdCalibrationParams()

        abstract fun getShieldedArea()

        abstract fun setShieldedArea(shieldedAreaData: ShieldedAreaData)

        /**
         * Both lists may be null; the chosen BsdCalibrationData goes to the result lambda, not to
         * a view callback.
         */
        abstract fun showConfigDialog(cameraPositionList: List<CameraPosition>?, configList: BsdConfigList?,
                                      selectedItemPosition: Int,
                                      result: (BsdCalibrationData)-> Unit)

        /**
         * The chosen mode comes back as an Int through the result lambda.
         */
        abstract fun showModeDialog(cameraPositionList: List<CameraPosition>?, selectedItemPosition: Int,
                                      result: (Int)-> Unit)

        /**
         * Looks up a point in the draw data by pointIndex and pointType and may return null.
         */
        abstract fun getDrawPoint(data: BsdDrawData, pointIndex: Int, pointType: Int): Point?

        abstract fun checkPointValidate(pointList: List<Point>, pointType: Int):Int

        abstract fun testData()

        abstract fun setBsdCalibrationParams(bsdCalibrationParams: BsdCalibrationParams)

        abstract fun getBsdCommonConfig()

        /**
         * Reads a point from the given TextView and returns null when none is produced.
         */
        abstract fun getPointFromText(textView: TextView):Point?

        abstract fun getSpeed()

        abstract fun setSpeed(speedData: SpeedData)

        abstract fun showSpeedSettingDialog(speedData: SpeedData)
    }

    abstract class FragmentBsdItemView: LazyFragment<FragmentBsdItemPresenter>(), IRequestView {

        abstract fun onGetBsdCalibrationParams(bsdCalibrationParams: BsdCalibrationParams)
        abstract fun onGetBsdConfigList(bsdConfigList: BsdConfigList)
        abstract fun onCameraEnableList(cameraEnableList: CameraEnableList)
        abstract fun onCameraPositionList(cameraPositionList: List<CameraPosition>)
        abstract fun onShieldedAreaList(shieldedAreaData: ShieldedAreaData)
        /**
         * successNum is a Boolean flag for the set outcome; bsdCalibrationData may be null, so the
         * view must check it.
         */
        abstract fun onSetBsdCalibrationResult(successNum: Boolean, setupPosition: Int, bsdCalibrationData: BsdCalibrationData?)
        abstract fun onGetSpeed(speed: SpeedData?)
    }
}
