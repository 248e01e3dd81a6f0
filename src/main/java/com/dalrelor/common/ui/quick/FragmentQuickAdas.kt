/*
 * Runs a screen for calibrating ADAS lines over a live camera feed. The presenter's parameter list
 * arrives in onGetAdasData, which shows only the horizon and vehicle-center rows inline and copies
 * their values into adasDrawData for the overlay to draw. Editing a row redraws the overlay, and
 * the overlay's draw callback copies adasDrawData's values back into the list, so both sides share
 * adasDrawData and adasParamList. lazyInitData must run first, because it creates paramAdapter and
 * touchPointView, which the later callbacks use. Saving copies each row's value by reflection onto
 * the AdasParamData field of the same name and sends it through the presenter.
 */
package com.dalrelor.common.ui.quick

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AdasParamAdapter
import com.dalrelor.common.adapter.ParamSettingAdapter
import com.dalrelor.common.bean.AdasParamData
import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentAdasContract
import com.dalrelor.common.mvp.presenterImpl.FragmentAdasPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.AdasDrawData
import com.dalrelor.common.widget.MyVideoView
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.drawlineview.DrawData
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.google.android.material.tabs.TabLayout

class FragmentQuickAdas : FragmentAdasContract.FragmentAdasView() {

    private val TAG = "FragmentQuickAdas"
    /**
     * Camera name tried first when looking up the video feed in HeartbeatManager.
     */
    private val adasCameraName = "ADAS"
    /** 按名称 ADAS 未匹配到摄像头时回退使用的 id */
    private val defaultAdasCameraId = 2
    /**
     * Cached after the first successful lookup, so later initVideoParams calls skip both lookups.
     */
    private var videoInfoData: VideoInfoData? = null

    private lateinit var paramAdapter: ParamSettingAdapter
    /**
     * Full list from the latest onGetAdasData; while it is null, btnParamSetting does nothing and
     * onDrawPoint changes nothing.
     */
    private var adasParamList: List<ParamParseData>? = null
    private lateinit var touchPointView: TouchPointCanvasView
    /**
     * The single object the overlay draws; onGetAdasData and the row listener overwrite its
     * resolution and line values in place.
     */
    private var adasDrawData: AdasDrawData = AdasDrawData("adas", 0, 0, intArrayOf(0, 0))

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message is shown as a toast; an empty one only dismisses the loading dialog.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun onGetSpeed(data: SpeedData?) {
    }

    override fun onGetAdasData(list: List<ParamParseData>) {
        adasParamList = list
        // filter keeps the same element objects, so when onDrawPoint writes into adasParamList
        // items, these rows change too, and notifyDataSetChanged shows it.
        paramAdapter.setNewData(list.filter {
            it.fieldName == "horzVanishLine" || it.fieldName == "vehicleCenterLine"
        })

        // Takes the overlay's current resolution before the data is handed to it.
        adasDrawData.resolution = touchPointView.getResolution()
        list.forEach {
            when (it.fieldName) {
                "horzVanishLine" -> {
                    adasDrawData.horzVanishLine = it.value
                }

                "vehicleCenterLine" -> {
                    adasDrawData.vehicleCenterLine = it.value
                }
            }
        }
        touchPointView.addData(adasDrawData)
        touchPointView.postInvalidate()
    }

    override fun onUserVisible() {
        // Parameters are fetched again every time the page becomes visible, not only on first
        // load.
        mPresenter?.getAdasParams()

        val rlCalibrate = requireView().findViewById<LinearLayout>(R.id.rlCalibrate)
        rlCalibrate?.visibility = View.VISIBLE
        // The line overlay stays hidden until btnCalibrate hides the panel and sets show back to
        // true.
        adasDrawData.show = false
        touchPointView.postInvalidate()

        // Reapplying video parameters and starting playback is posted 200 ms later on the
        // calibrate panel's view.
        requireView().findViewById<LinearLayout>(R.id.rlCalibrate)?.postDelayed({
            initVideoParams()
            requireView().findViewById<MyVideoView>(R.id.myVideoView)?.startVideo()
        }, 200L)
    }

    override fun onUserInvisible() {
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
    }

    override fun initInjector(): FragmentAdasContract.FragmentAdasPresenter {
        return FragmentAdasPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // Throws if the inflater is null.
        return inflater!!.inflate(R.layout.fragment_quick_adas, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // view can already be null here, so each call is null-safe.
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.releaseVideo()
        Log.d(TAG, TAG + " onDestroy hashCode:" + hashCode())
    }

    override fun lazyInitData() {
        Log.d(TAG, TAG + " lazyInitData")
        //隐藏ADAS子TabLayout
        requireView().findViewById<TabLayout>(R.id.tabAdas).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llAdas).visibility = View.VISIBLE

        // Hides the calibration panel and lets the overlay draw the lines.
        requireView().findViewById<Button>(R.id.btnCalibrate).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.rlCalibrate).visibility = View.GONE
            adasDrawData.show = true
            touchPointView.postInvalidate()
        }

        requireView().findViewById<Button>(R.id.btnSetting).setOnClickListener {
            val adasParams = AdasParamData()
            val data = paramAdapter.data
            // Every row's fieldName must be a declared field of AdasParamData with an assignable
            // type, or getDeclaredField or set throws; fields without a row keep their defaults.
            data.forEach {
                val field = adasParams.javaClass.getDeclaredField(it.fieldName)
                field.isAccessible = true
                field.set(adasParams, it.value)
            }
            mPresenter?.setAdasParams(adasParams)
        }

        requireView().findViewById<Button>(R.id.btnParamSetting).setOnClickListener {
            // Builds the dialog list from every parameter except the two line fields, which stay
            // in the inline list.
            var list = adasParamList
            list?.let {
                var tempList = ArrayList<ParamParseData>()
                it.forEach {
                    if (it.fieldName != "horzVanishLine" && it.fieldName != "vehicleCenterLine") {
                        tempList.add(it)
                    }

                }
                // The callback receives the same list only after every value passes the range
                // check in showParamDialog.
                showParamDialog(tempList) {
                    val adasParams = AdasParamData()
                    it.forEach {
                        val field = adasParams.javaClass.getDeclaredField(it.fieldName)
                        field.isAccessible = true
                        field.set(adasParams, it.value)
                    }
                    mPresenter?.setAdasParams(adasParams)
                }
            }
        }
        initRecyclerView()
        mPresenter?.getAdasParams()

        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.setTouchPointViewVisible(true)

        // touchPointView is first assigned here and throws if the video view or its canvas is
        // missing; onUserVisible and initVideo below depend on it being set.
        touchPointView = requireView().findViewById<MyVideoView>(R.id.myVideoView)?.touchPointCanvasView!!
        touchPointView.setTouchable(true)
        touchPointView.setOnDrawListener(object : TouchPointCanvasView.OnDrawListener {
            override fun onDrawPoint(line: DrawData, finish: Boolean) {
                // The callback's line and finish arguments are ignored; both line values are
                // copied from adasDrawData on every call.
                adasParamList?.forEach {
                    when (it.fieldName) {
                        "horzVanishLine" -> {
                            it.value = adasDrawData.horzVanishLine
                        }

                        "vehicleCenterLine" -> {
                            it.value = adasDrawData.vehicleCenterLine
                        }
                    }
                }
                paramAdapter.notifyDataSetChanged()
            }
        })

        // The first display is handled here by calling onUserVisible directly.
        onUserVisible()
        initVideo()
    }

    private fun initVideo() {
        initVideoParams()
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.setShowPlayerController(false)
        requireView().findViewById<MyVideoView>(R.id.myVideoView)?.autoStartVideo()
    }

    /** 设置视频参数：优先按名称 ADAS 匹配，未匹配时使用 id=2 */
    private fun initVideoParams() {
        // For example, if no camera is named ADAS, the camera with id 2 is used; if neither
        // exists, nothing is configured.
        if (videoInfoData == null) videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)
        if (videoInfoData == null) videoInfoData = HeartbeatManager.getVideoInfoById(defaultAdasCameraId)
        videoInfoData?.let {
            requireView().findViewById<MyVideoView>(R.id.myVideoView)?.setCameraId(it.id)
            val resolution = HeartbeatManager.getResolution(it.id)
            // Without a known resolution the camera id is still set, but neither view is resized.
            if (resolution != null) {
                requireView().findViewById<MyVideoView>(R.id.myVideoView)?.changeSize(resolution.width, resolution.hight)
                // The overlay's coordinate space is fixed at 1920x1080 whatever the camera, then
                // fitted to the camera size; a 1280x720 camera keeps 1920x1080 line values drawn
                // into a 1280x720 area.
                touchPointView.setResolution(1920, 1080)
                touchPointView.adjustSize(resolution.width, resolution.hight)
            }
        }
    }

    private fun initRecyclerView() {
        val rlvIndexCard = requireView().findViewById<RecyclerView>(R.id.rlvAdas)
        rlvIndexCard.layoutManager = LinearLayoutManager(rlvIndexCard?.context)

        // Starts empty and gets its rows from onGetAdasData.
        paramAdapter = ParamSettingAdapter(listOf())
        paramAdapter.setEnableLoadMore(false)

        // Row edits to the two line fields update the overlay at once; other field names only
        // trigger a redraw.
        paramAdapter.setOnDrawLineListener {
            when (it.fieldName) {
                "horzVanishLine" -> {
                    adasDrawData.horzVanishLine = it.value
                }

                "vehicleCenterLine" -> {
                    adasDrawData.vehicleCenterLine = it.value
                }
            }
            touchPointView.postInvalidate()
        }
        rlvIndexCard.adapter = paramAdapter
    }

    private fun showParamDialog(list: List<ParamParseData>, result: (List<ParamParseData>) -> Unit) {
        val dialog = ToastDialog(requireContext())
        dialog.showBottomButton(false)
        val view = LayoutInflater.from(dialog.context).inflate(R.layout.holder_adas_params, null)
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.btnSetting).setOnClickListener {
            list.forEach {
                // Bounds are inclusive: with min 0 and max 100, a value of 100 passes, while 101
                // shows input_error and aborts the whole save.
                if (!(it.value >= it.minValue && it.value <= it.maxValue)) {
                    showToast(view.context, getString(R.string.input_error))
                    return@setOnClickListener
                }
            }

            result(list)
        }

        val rlvAdasParam = view.findViewById<RecyclerView>(R.id.rlvAdasParam)
        rlvAdasParam.layoutManager = LinearLayoutManager(rlvAdasParam.context)

        val paramAdapter = AdasParamAdapter(list)
        rlvAdasParam.adapter = paramAdapter

        dialog.setMainView(view)
        // Touching outside does not close the dialog; only ivBack dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
