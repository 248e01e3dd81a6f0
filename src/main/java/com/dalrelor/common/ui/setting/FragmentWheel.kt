/*
 * Shows a camera video with a draggable rectangle overlay, a list of wheel parameters and an alarm
 * list, and keeps the overlay and the list in step. Parameters come from the presenter into
 * onGetWheelData, which fills paramAdapter and builds wheelDrawData from two corners: point1 is
 * (leftLine, topLine) and point2 is (rightLine, bottomLine). Dragging on touchPointView copies the
 * corners back into the list, and finishing a drag sends every value with setWheelParams. Editing
 * a row moves the corner instead. HeartbeatManager pushes speed and alarms between lazyInitData,
 * which registers the listeners, and onDestroy, which removes them.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Color
import android.graphics.Point
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmAdapter
import com.dalrelor.common.adapter.ParamSettingAdapter
import com.dalrelor.common.bean.AlarmData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.ParamParseData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.bean.WheelParamData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentWheelContract
import com.dalrelor.common.mvp.presenterImpl.FragmentWheelPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.MyVideoView
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.common.widget.WheelDrawData
import com.dalrelor.drawlineview.DrawData
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.google.android.material.tabs.TabLayout

/**
 * Registered with HeartbeatManager as both heartbeat and alarm listener in lazyInitData. Both
 * registrations are removed in onDestroy.
 */
class FragmentWheel : FragmentWheelContract.FragmentWheelView(), HeartbeatManager.HeartbeatListener, HeartbeatManager.AlarmListener{
    private val TAG = "FragmentWheel"
    private lateinit var paramAdapter: ParamSettingAdapter
    internal lateinit var touchPointView: TouchPointCanvasView
    /**
     * Stays null until onGetWheelData runs. Every corner read and write goes through ?., so edits
     * and drags before that are no-ops.
     */
    internal var wheelDrawData: WheelDrawData? = null

    private var videoInfoData: VideoInfoData? = null

    private lateinit var alarmAdapter: AlarmAdapter
    /**
     * The adapter is built on this same list, so onAlarm changes the list in place and then only
     * needs a notify.
     */
    private val alarmList = ArrayList<AlarmData>()

    /**
     * Kept current by both onHeartbeat and onGetSpeed. The speed dialog edits a copy of it.
     */
    private var speedData = SpeedData(0, 0)
    /**
     * Upper bound for the dialog's speed-up button. The speed-down button stops at 0.
     */
    private val maxSpeed = 200

    /**
     * The camera is looked up by this name first. changeVideoSize falls back to
     * defaultAdasCameraId when the name is not found.
     */
    private val adasCameraName = "VIN2"
    private val defaultAdasCameraId = 4

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * An empty message only hides the loading dialog. A non-empty message is shown as a toast.
     */
    override fun requestNetworkSuccess(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) {
            context.showToast(msg)
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * Runs on each return to view and once at the end of lazyInitData. It restarts the heartbeat,
     * asks for fresh parameters and speed, and hides the current overlay. onGetWheelData later
     * replaces wheelDrawData with a new object.
     */
    override fun onUserVisible() {
        HeartbeatManager.start()
        mPresenter?.getWheelParams()
        mPresenter?.getSpeed()
        wheelDrawData?.show = false
        touchPointView.postInvalidate()
        // Sizing and starting the video are posted with a 200 ms delay. When they run,
        // changeVideoSize picks the camera and sizes the view before startVideo is called.
        view!!.findViewById<MyVideoView>(R.id.myVideoView)?.postDelayed({
            changeVideoSize()
            view!!.findViewById<MyVideoView>(R.id.myVideoView)?.startVideo {
                Log.d(TAG, "$TAG startVideo $it")
            }
        }, 200)
    }

    override fun onUserInvisible() {
        HeartbeatManager.stop()
        view!!.findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
    }

    override fun initInjector(): FragmentWheelContract.FragmentWheelPresenter? {
        return FragmentWheelPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_wheel, container, false)
    }


    /**
     * Undoes lazyInitData's listener registration and stops and releases the video player.
     */
    override fun onDestroy() {
        super.onDestroy()
        HeartbeatManager.removeHeartbeatListener(this)
        HeartbeatManager.removeAlarmListener(this)
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.stopVideo()
        view?.findViewById<MyVideoView>(R.id.myVideoView)?.releaseVideo()
    }

    /**
     * Order matters here. initRecyclerView creates paramAdapter, and touchPointView is assigned,
     * before onUserVisible runs. Both lateinit fields are used there and in the presenter
     * callbacks.
     */
    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        view!!.findViewById<RelativeLayout>(R.id.rlCalibrate).visibility = View.GONE

        // Tab 0 is settings and tab 1 is alarms. The listener below shows llAdas for any position
        // other than 1.
        view!!.findViewById<TabLayout>(R.id.tabAdas).addTab(view!!.findViewById<TabLayout>(R.id.tabAdas).newTab().setText(getString(R.string.tab_title_setting)))
        view!!.findViewById<TabLayout>(R.id.tabAdas).addTab(view!!.findViewById<TabLayout>(R.id.tabAdas).newTab().setText(getString(R.string.tab_title_alarm)))
        view!!.findViewById<LinearLayout>(R.id.llAdas).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.tabAdas).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 1) {
                    view!!.findViewById<LinearLayout>(R.id.llAdas).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.llAlarm).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.llAdas).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.llAlarm).visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        view!!.findViewById<TextView>(R.id.tvSpeed).setOnClickListener {
            showSpeedSettingDialog()
        }
        view!!.findViewById<Button>(R.id.btnAuto).setOnClickListener {
            mPresenter?.autoCalibration()
        }
        initRecyclerView()
        HeartbeatManager.addHeartbeatListener(this)
        HeartbeatManager.addAlarmListener(this)
        // May be null if the heartbeat has no video info yet. changeVideoSize retries the lookup
        // each time it runs.
        videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)

        // The !! throws if MyVideoView is missing or returns no canvas view. touchPointView must
        // be set before onUserVisible at the end of this method calls postInvalidate on it.
        touchPointView = view!!.findViewById<MyVideoView>(R.id.myVideoView)?.getTouchPointCanvasView()!!
        view!!.findViewById<MyVideoView>(R.id.myVideoView)?.setTouchPointViewVisible(true)
        touchPointView.setOnDrawListener(object : TouchPointCanvasView.OnDrawListener {
            // Called while the user draws. Each call copies the overlay corners into the list.
            // Only the finishing call sends all rows together as one WheelParamData.
            override fun onDrawPoint(drawData: DrawData, finish: Boolean) {
                refreshWheelParamData()
                if (finish) {
                    val paramData = WheelParamData()
                    // Each parameter is written into the WheelParamData field of the same name
                    paramAdapter.data.forEach {
                        // Reflection ties each row's fieldName to a declared field of
                        // WheelParamData. A name with no matching field throws
                        // NoSuchFieldException.
                        val field = paramData::class.java.getDeclaredField(it.fieldName)
                        field.isAccessible = true
                        field.set(paramData, it.value)
                    }
                    mPresenter?.setWheelParams(paramData)
                }
            }
        })
        onUserVisible()
        initVideo()
        // When fastClick(4) is true and no parameters have arrived yet, testData fills the list
        // and overlay.
        view!!.findViewById<LinearLayout>(R.id.llAdas).setOnClickListener {
            if (fastClick(4)) {
                if (paramAdapter.data.isNullOrEmpty()) {
                    testData()
                }
            }
        }
    }

    /**
     * Maps corners to rows, for example point1 (120, 80) and point2 (600, 400) give leftLine 120,
     * topLine 80, rightLine 600, bottomLine 400. When wheelDrawData is null, the Elvis keeps each
     * row's old value. Rows with other names are left untouched.
     */
    private fun refreshWheelParamData() {
        paramAdapter.data.forEach {
            when (it.fieldName) {
                "leftLine" -> {
                    it.value = wheelDrawData?.point1?.x ?: it.value
                }
                "topLine" -> {
                    it.value = wheelDrawData?.point1?.y ?: it.value
                }
                "rightLine" -> {
                    it.value = wheelDrawData?.point2?.x ?: it.value
                }
                "bottomLine" -> {
                    it.value = wheelDrawData?.point2?.y ?: it.value
                }
            }
        }
        paramAdapter.notifyDataSetChanged()
    }

    private fun testData() {
        // Sends a locally built WheelParamData through the same onGetWheelData path a presenter
        // result takes.
        val testParamData = WheelParamData(300, 100, 300, 100)
        onGetWheelData(testParamData.parseWheelList(requireContext()))
    }

    private fun initVideo() {
        changeVideoSize()
        view!!.findViewById<MyVideoView>(R.id.myVideoView)?.setShowPlayerController(false)
        view!!.findViewById<MyVideoView>(R.id.myVideoView)?.autoStartVideo()
    }

    /**
     * Camera choice goes name lookup, then id lookup, and is cached in videoInfoData. If both
     * return null, or no resolution is known for the id, the video and canvas sizes are left
     * unchanged.
     */
    private fun changeVideoSize() {
        if (videoInfoData == null) {
            videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)
        }
        if (videoInfoData == null) {
            videoInfoData = HeartbeatManager.getVideoInfoById(defaultAdasCameraId)
        }
        videoInfoData?.let {
            view!!.findViewById<MyVideoView>(R.id.myVideoView)?.setCameraId(it.id)
            HeartbeatManager.getResolution(it.id)?.let {resolution ->
                view!!.findViewById<MyVideoView>(R.id.myVideoView)?.changeSize(resolution.width, resolution.hight)
                touchPointView.setResolution(1920, 1080)
                touchPointView.adjustSize(resolution.width, resolution.hight)
            }
        }
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rlvAdas).apply {
            layoutManager = LinearLayoutManager(context)
            paramAdapter = ParamSettingAdapter(emptyList())
            paramAdapter.setEnableLoadMore(false)
            // A single row edit sends a fresh WheelParamData with only that row's field set by
            // reflection. Every other field keeps the value WheelParamData() gives it.
            paramAdapter.setOnParamSettingListener {
                val paramData = WheelParamData()
                val field = paramData::class.java.getDeclaredField(it.fieldName)
                field.isAccessible = true
                field.set(paramData, it.value)
                mPresenter?.setWheelParams(paramData)
            }
            // The reverse of refreshWheelParamData: a row value moves the matching corner, then
            // the canvas is redrawn.
            paramAdapter.setOnDrawLineListener {
                when (it.fieldName) {
                    "leftLine" -> {
                        wheelDrawData?.point1?.x = it.value
                    }
                    "topLine" -> {
                        wheelDrawData?.point1?.y = it.value
                    }
                    "rightLine" -> {
                        wheelDrawData?.point2?.x = it.value
                    }
                    "bottomLine" -> {
                        wheelDrawData?.point2?.y = it.value
                    }
                }
                touchPointView.postInvalidate()
            }
            adapter = paramAdapter
        }

        view!!.findViewById<RecyclerView>(R.id.rlvAlarm).apply {
            layoutManager = LinearLayoutManager(context)
            alarmAdapter = AlarmAdapter(alarmList)
            alarmAdapter.setEnableLoadMore(false)
            adapter = alarmAdapter
        }
    }

    /**
     * Null heartbeat fields become 0. speedData is updated even when hidden, but the label only
     * changes while visible.
     */
    override fun onHeartbeat(data: HeartbeatData) {
        speedData.speedMode = data.speedMode ?: 0
        speedData.speed = data.speed ?: 0
        if (isVisibleToUser) {
            view!!.findViewById<TextView>(R.id.tvSpeed).text =
                getString(R.string.speed) + speedData.speed + "km/h"
        }
    }

    /**
     * A null response is ignored, so speedData keeps its last value.
     */
    override fun onGetSpeed(data: SpeedData?) {
        data?.let {
            speedData.speedMode = it.speedMode
            speedData.speed = it.speed
            if (isVisibleToUser) {
                view!!.findViewById<TextView>(R.id.tvSpeed).text =
                    getString(R.string.speed) + data.speed + "km/h"
            }
        }
    }

    /**
     * Only items with isDsmAlarm that are not already in the list are added, and each goes in at
     * index 0. Within one batch order is reversed: [A, B] becomes [B, A, …older].
     */
    override fun onAlarm(list: AlarmList?) {
        list?.alarmInfo?.forEach {
            if (!alarmList.contains(it) && it.isDsmAlarm) {
                alarmList.add(0, it)
            }
        }
        alarmAdapter.notifyDataSetChanged()
    }

    /**
     * A field missing from the list gives 0 for that coordinate. The new overlay is added to the
     * canvas and touch is enabled, so drawing starts only after data arrives.
     */
    override fun onGetWheelData(list: List<ParamParseData>) {
        paramAdapter.setNewData(list)
        wheelDrawData = WheelDrawData("wheelData",
            Point(list.firstOrNull { it.fieldName == "leftLine" }?.value ?: 0, list.firstOrNull { it.fieldName == "topLine" }?.value ?: 0),
            Point(list.firstOrNull { it.fieldName == "rightLine" }?.value ?: 0, list.firstOrNull { it.fieldName == "bottomLine" }?.value ?: 0),
            Color.BLUE, true)
        touchPointView.addData(wheelDrawData!!)
        touchPointView.setTouchable(true)
    }

    /**
     * All edits go to speedDataCopy, so Cancel leaves speedData unchanged. Confirm only sends
     * setSpeed, and speedData itself is updated later by onHeartbeat or onGetSpeed.
     */
    private fun showSpeedSettingDialog() {
        val dialog = ToastDialog(requireContext())
        val speedDataCopy = SpeedData(speedData.speed, speedData.speedMode)
        dialog.setTitle(getString(R.string.speed_setting))
        val view = LayoutInflater.from(dialog.context).inflate(R.layout.holder_setting_speed, null)
        view.findViewById<TextView>(R.id.tvSpeed).text = speedDataCopy.speed.toString()
        // Mode 0 is custom, 1 is test 80 and 2 is GPS. Any other value leaves no button checked.
        when (speedDataCopy.speedMode) {
            0 -> view.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = true
            1 -> view.findViewById<RadioButton>(R.id.rbTest80).isChecked = true
            2 -> view.findViewById<RadioButton>(R.id.rbTestGps).isChecked = true
        }

        view.findViewById<LongClickButton>(R.id.btnSpeedUp).setOnClickListener {
            // The speed is read back from the label each click, so the label is the working value.
            // At 200 a click does nothing.
            val speed = view.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
            if (speed < maxSpeed) {
                view.findViewById<TextView>(R.id.tvSpeed).text = (speed + 1).toString()
                speedDataCopy.speed = speed + 1
            }
        }
        view.findViewById<LongClickButton>(R.id.btnSpeedDown).setOnClickListener {
            val speed = view.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
            if (speed > 0) {
                view.findViewById<TextView>(R.id.tvSpeed).text = (speed - 1).toString()
                speedDataCopy.speed = speed - 1
            }
        }
        // Each radio listener unchecks the other two itself, so that only the last chosen mode
        // stays checked and is copied into speedDataCopy.
        view.findViewById<RadioButton>(R.id.rbTest80).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                view.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                speedDataCopy.speedMode = 1
            }
        }
        view.findViewById<RadioButton>(R.id.rbTestGps).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                view.findViewById<RadioButton>(R.id.rbTest80).isChecked = false
                speedDataCopy.speedMode = 2
            }
        }
        view.findViewById<RadioButton>(R.id.rbCustomSpeed).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                view.findViewById<RadioButton>(R.id.rbTest80).isChecked = false
                speedDataCopy.speedMode = 0
            }
        }

        dialog.setMainView(view)
        dialog.setNegativeButton(getString(R.string.cancel)) { dialog.dismiss() }
        dialog.setPositiveButton(getString(R.string.confirm)) {
            dialog.dismiss()
            mPresenter?.setSpeed(speedDataCopy)
        }
        // Touching outside does not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
