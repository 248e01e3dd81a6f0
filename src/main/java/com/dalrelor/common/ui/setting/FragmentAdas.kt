/*
 * Shows the ADAS camera video with two draggable calibration lines (horizon and vehicle center
 * line), a settings/alarm tab pair, and dialogs for the speed and the other ADAS parameters. The
 * presenter's parameter list arrives in onGetAdasData, which keeps the full list, shows only the
 * two line rows in paramAdapter and copies their values into adasDrawData for the canvas. Row
 * edits flow back into adasDrawData through the adapter's draw-line listener, and canvas drags are
 * copied back into the rows through onDrawPoint. Outgoing AdasParamData is filled by reflection
 * from row field names. HeartbeatManager feeds speed and alarms through listeners registered in
 * lazyInitData and removed in onDestroy, and lazyInitData must assign touchPointView and the
 * adapters before it calls onUserVisible.
 */
package com.dalrelor.common.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AdasParamAdapter
import com.dalrelor.common.adapter.AlarmAdapter
import com.dalrelor.common.adapter.ParamSettingAdapter
import com.dalrelor.common.bean.AdasParamData
import com.dalrelor.common.bean.AlarmData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.HeartbeatData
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
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.drawlineview.DrawData
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_adas.*

class FragmentAdas : FragmentAdasContract.FragmentAdasView(), HeartbeatManager.HeartbeatListener, HeartbeatManager.AlarmListener {
    private val TAG = "FragmentAdas2"
    // Newest-first ADAS alarms; alarmAdapter is constructed with this list, and onAlarm inserts
    // here and then notifies the adapter.
    private val alarmList = ArrayList<AlarmData>()
    private lateinit var alarmAdapter: AlarmAdapter
    private lateinit var paramAdapter: ParamSettingAdapter
    private lateinit var touchPointView: TouchPointCanvasView
    private var videoInfoData: VideoInfoData? = null
    // Latest speed and speed mode from either the heartbeat or the presenter; the speed dialog
    // edits a separate copy.
    private var speedData = SpeedData(0, 0)
    // Upper bound in km/h for the dialog's up button; the down button stops at 0.
    private val maxSpeed = 200
    // Camera lookup in initVideoParams tries this name first, then falls back to
    // defaultAdasCameraId.
    private val adasCameraName = "ADAS"
    private val defaultAdasCameraId = 2
    // 当前数据
    private var adasDrawData = AdasDrawData("adas", 0, 0, intArrayOf(0, 0))


    // Each request* callback shows a non-empty message as a toast; only an empty message dismisses
    // the loading dialog.
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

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

    // Runs on every show: restarts heartbeat polling, re-requests line parameters and speed, and
    // resets the calibration overlay to its prompt state.
    override fun onUserVisible() {
        HeartbeatManager.start()
        // 更新视差线参数
        mPresenter?.getAdasParams()
        //获取车速配置
        mPresenter?.getSpeed()
        // Shows the calibrate prompt and hides the drawn lines until btnCalibrate is tapped.
        rlCalibrate.visibility = View.VISIBLE
        adasDrawData.show = false
        touchPointView.postInvalidate()
        // Playback starts 200 ms later, posted on rlCalibrate, after the camera id and sizes are
        // resolved again.
        rlCalibrate?.postDelayed({
            initVideoParams()
            myVideoView?.startVideo()
        }, 200)
    }

    // Only polling and playback stop here; the heartbeat and alarm listeners stay registered until
    // onDestroy.
    override fun onUserInvisible() {
        HeartbeatManager.stop()
        myVideoView?.stopVideo()
    }

    override fun initInjector(): FragmentAdasContract.FragmentAdasPresenter {
        return FragmentAdasPresenterImpl()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_adas, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        HeartbeatManager.removeHeartbeatListener(this)
        HeartbeatManager.removeAlarmListener(this)
        myVideoView?.stopVideo()
        myVideoView?.releaseVideo()
    }

    // Index 0 is the settings tab and index 1 the alarm tab. initRecyclerView and the
    // touchPointView assignment must both come before the onUserVisible call at the end, because
    // that call reaches the lateinit fields.
    override fun lazyInitData() {
        tabAdas.addTab(tabAdas.newTab().setText(getString(R.string.tab_title_setting)))
        tabAdas.addTab(tabAdas.newTab().setText(getString(R.string.tab_title_alarm)))
        llAdas.visibility = View.VISIBLE
        tabAdas.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only position 1 shows alarms; any other position, including a null tab, shows
                // the settings panel.
                if (tab?.position == 1) {
                    llAdas.visibility = View.GONE
                    llAlarm.visibility = View.VISIBLE
                } else {
                    llAdas.visibility = View.VISIBLE
                    llAlarm.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        // 修改车速点击事件
        tvSpeed.setOnClickListener {
            showSpeedSettingDialog()
        }
        // 校准按钮
        btnCalibrate.setOnClickListener {
            // Hides the prompt and turns on line drawing, so the user can drag the lines.
            rlCalibrate.visibility = View.GONE
            adasDrawData.show = true
            touchPointView.postInvalidate()
        }
        btnSetting.setOnClickListener {
            // 视差线
            var adasParam = AdasParamData()
            val param = paramAdapter.data
            param.forEach {
                val field = adasParam.javaClass.getDeclaredField(it.fieldName)
                field.isAccessible = true
                field[adasParam] = it.value
            }
            mPresenter?.setAdasParams(adasParam)
        }
        // 属性配置
        btnParamSetting.setOnClickListener {
            // Does nothing until onGetAdasData has stored a list. The dialog gets every parameter
            // except the two lines, and the callback builds AdasParamData from that same filtered
            // list.
            adasParamList?.let { params ->
                val showParam = params.filter {
                    it.fieldName != "horzVanishLine" && it.fieldName != "vehicleCenterLine"
                }
                showParamDialog(showParam) {
                    // 选中之后下发
                    var param = AdasParamData()
                    it.forEach {
                        val field = param.javaClass.getDeclaredField(it.fieldName)
                        field.isAccessible = true
                        field[param] = it.value
                    }
                    mPresenter?.setAdasParams(param)
                }
            }
        }
        initRecyclerView()
        HeartbeatManager.addHeartbeatListener(this)
        HeartbeatManager.addAlarmListener(this)
        myVideoView?.setTouchPointViewVisible(true)
        // adas 画线
        touchPointView = myVideoView?.touchPointCanvasView!!
        touchPointView.apply {
            touchable = true
            setOnDrawListener(object : TouchPointCanvasView.OnDrawListener {
                // After a drag, copies the line positions held in adasDrawData (the object handed
                // to the canvas by addData) into adasParamList. paramAdapter shows a filter of
                // that list holding the same element objects, so notifying it displays the new
                // values.
                override fun onDrawPoint(line: DrawData, finish: Boolean) {
                    adasParamList?.forEach {
                        when (it.fieldName) {
                            "horzVanishLine" -> { // 水平线
                                it.value = adasDrawData.horzVanishLine
                            }
                            "vehicleCenterLine" -> { // 车辆中心线
                                it.value = adasDrawData.vehicleCenterLine
                            }
                        }
                    }
                    paramAdapter.notifyDataSetChanged()
                }
            })
        }
        onUserVisible()
        initVideo()
    }

    // Feeds a fixed parameter list into onGetAdasData as if the presenter had returned it.
    private fun testData() {
        val params = arrayListOf<ParamParseData>()
        params.add(ParamParseData("horzVanishLine", requireContext().getString(R.string.adas_camera_land_line_setting), 100, 0, 1079, 0, true))
        params.add(ParamParseData("hoodLine", requireContext().getString(R.string.adas_camera_cover_line_setting), 120, 0, 1079, 0, true))
        params.add(ParamParseData("vehicleCenterLine", requireContext().getString(R.string.adas_camera_center_line_setting), 300, 0, 1919, 1, true))
        params.add(ParamParseData("cameraHeight", requireContext().getString(R.string.adas_camera_height_setting), 500))
        params.add(ParamParseData("cameraOffCenter", requireContext().getString(R.string.adas_camera_center_setting), 500))
        params.add(ParamParseData("camera2Wheel", requireContext().getString(R.string.adas_camera_wheel_setting), 500))
        params.add(ParamParseData("vehicleWidth", requireContext().getString(R.string.adas_camera_width_setting), 500))
        params.add(ParamParseData("camera2Bumper", requireContext().getString(R.string.adas_camera_head_setting), 500))
        onGetAdasData(params)
    }

    // Hides the player controls and lets the player start by itself, using the camera id and size
    // set just before.
    private fun initVideo() {
        initVideoParams()
        myVideoView?.setShowPlayerController(false)
        myVideoView?.autoStartVideo()
    }

    // The camera is looked up by name, then by id 2, and the result is cached in videoInfoData for
    // later calls. If neither lookup finds it, the camera id and sizes stay unset.
    private fun initVideoParams() {
        // 先按名称查找，找不到再按默认id查找
        if (videoInfoData == null) {
            videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)
        }
        if (videoInfoData == null) {
            videoInfoData = HeartbeatManager.getVideoInfoById(defaultAdasCameraId)
        }
        videoInfoData?.let {
            // 设置监控id
            myVideoView?.cameraId = it.id
            // 显示分辨率
            val resolution = HeartbeatManager.getResolution(it.id)
            // Without a resolution from the heartbeat, the player and canvas keep their current
            // sizes.
            resolution?.let { res ->
                // 根据心跳，设置播放器真实大小
                myVideoView?.changeSize(res.width, res.hight)
                touchPointView.apply {
                    // The canvas coordinate space is fixed at 1920x1080, whatever the stream size,
                    // while adjustSize gets the stream's own width and hight.
                    setResolution(1920, 1080)
                    adjustSize(res.width, res.hight)
                }
            }
        }
    }

    // paramAdapter starts empty and is filled by onGetAdasData. Editing a row pushes its value
    // into adasDrawData and redraws the canvas, the reverse direction of onDrawPoint.
    private fun initRecyclerView() {
        rlvAdas.apply {
            layoutManager = LinearLayoutManager(context)
            paramAdapter = ParamSettingAdapter(emptyList())
            paramAdapter.apply {
                setEnableLoadMore(false)
                setOnDrawLineListener {
                    when (it.fieldName) {
                        "horzVanishLine" -> { // 水平线
                            adasDrawData.horzVanishLine = it.value
                        }
                        "vehicleCenterLine" -> { // 车辆中心线
                            adasDrawData.vehicleCenterLine = it.value
                        }
                    }
                    touchPointView.postInvalidate()
                }
            }
            adapter = paramAdapter
        }
        rlvAlarm.apply {
            layoutManager = LinearLayoutManager(context)
            alarmAdapter = AlarmAdapter(alarmList)
            alarmAdapter.setEnableLoadMore(false)
            adapter = alarmAdapter
        }
    }

    // Full parameter list from the last onGetAdasData; null until the first response, which
    // disables btnParamSetting's dialog.
    private var adasParamList: List<ParamParseData>? = null
    // Null heartbeat fields become 0. The label is updated only while the fragment is visible, but
    // speedData is always refreshed.
    override fun onHeartbeat(data: HeartbeatData) {
        speedData.speedMode = data.speedMode ?: 0
        speedData.speed = data.speed ?: 0
        if (isVisibleToUser) {
            tvSpeed.text = getString(R.string.speed) + speedData.speed + "km/h"
        }
    }

    // Unseen ADAS alarms are each inserted at index 0, and equal ones are skipped. For example,
    // batch [a, b] onto [x] gives [b, a, x], so the later item in a batch ends on top.
    override fun onAlarm(list: AlarmList?) {
        list?.alarmInfo?.forEach {
            if (!alarmList.contains(it) && it.isAdasAlarm()) {
                alarmList.add(0, it)
            }
        }
        alarmAdapter.notifyDataSetChanged()
    }

    // The two line rows go to the adapter, while the full list is kept for the parameter dialog.
    override fun onGetAdasData(list: List<ParamParseData>) {
        adasParamList = list
        paramAdapter.setNewData(list.filter { it.fieldName == "horzVanishLine" || it.fieldName == "vehicleCenterLine" })
        // 获取adas数据
        adasDrawData.resolution = touchPointView.getResolution()
        list.forEach {
            when (it.fieldName) {
                "horzVanishLine" -> { // 水平线
                    adasDrawData.horzVanishLine = it.value
                }
                "vehicleCenterLine" -> { // 车辆中心线
                    adasDrawData.vehicleCenterLine = it.value
                }
            }
        }
        touchPointView.addData(adasDrawData)
        touchPointView.postInvalidate()
    }

    // A null response leaves speedData and the label unchanged.
    override fun onGetSpeed(data: SpeedData?) {
        data?.let {
            speedData.speedMode = it.speedMode
            speedData.speed = it.speed
            if (isVisibleToUser) {
                tvSpeed.text = getString(R.string.speed) + data.speed + "km/h"
            }
        }
    }

    /**
     * 设置车速
     */
    private fun showSpeedSettingDialog() {
        val dialog = ToastDialog(requireContext())
        // The dialog edits this copy, so cancel leaves speedData untouched, and only confirm sends
        // tempData to the presenter.
        val tempData = SpeedData(speedData.speed, speedData.speedMode)
        dialog.apply {
            setTitle(getString(R.string.speed_setting))
            val contentView = LayoutInflater.from(context).inflate(R.layout.holder_setting_speed, null)
            contentView.findViewById<TextView>(R.id.tvSpeed).text = tempData.speed.toString()
            // Mode 0 is custom, 1 is the fixed 80 test and 2 is GPS. Any other value leaves no
            // button checked.
            when (tempData.speedMode) {
                0 -> {
                    contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = true
                }
                1 -> {
                    contentView.findViewById<RadioButton>(R.id.rbTest80).isChecked = true
                }
                2 -> {
                    contentView.findViewById<RadioButton>(R.id.rbTestGps).isChecked = true
                }
            }
            contentView.findViewById<LongClickButton>(R.id.btnSpeedUp).setOnClickListener {
                // The value is read back from the label, which only the initial value and these
                // handlers write, so toInt sees digits. At 200, +1 gives 201, which is over
                // maxSpeed, so nothing changes.
                val speed = contentView.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt() + 1
                if (speed <= maxSpeed) {
                    contentView.findViewById<TextView>(R.id.tvSpeed).text = speed.toString()
                    tempData.speed = speed
                }
            }
            contentView.findViewById<LongClickButton>(R.id.btnSpeedDown).setOnClickListener {
                // At 0, -1 gives -1, which fails the check, so the speed never goes negative.
                val speed = contentView.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt() - 1
                if (speed >= 0) {
                    contentView.findViewById<TextView>(R.id.tvSpeed).text = speed.toString()
                    tempData.speed = speed
                }
            }
            // Each checked handler clears the other two buttons and records its mode, so at most
            // one mode button stays checked.
            contentView.findViewById<RadioButton>(R.id.rbTest80).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                    contentView.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                    tempData.speedMode = 1
                }
            }
            contentView.findViewById<RadioButton>(R.id.rbTestGps).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                    contentView.findViewById<RadioButton>(R.id.rbTest80).isChecked = false
                    tempData.speedMode = 2
                }
            }
            contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    contentView.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                    contentView.findViewById<RadioButton>(R.id.rbTest80).isChecked = false
                    tempData.speedMode = 0
                }
            }

            setMainView(contentView)
            setNegativeButton(getString(R.string.cancel)) {
                dismiss()
            }
            // Sends tempData as it stands, including a speed kept even when a test mode is
            // selected.
            setPositiveButton(getString(R.string.confirm)) {
                dismiss()
                mPresenter?.setSpeed(tempData)
            }
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * 参数设置界面
     */
    private fun showParamDialog(params: List<ParamParseData> , result: (List<ParamParseData>) -> Unit) {
        // Confirm checks every item against its minValue..maxValue, both ends inclusive. The first
        // out-of-range value shows a toast and returns without calling result. For example, value
        // 1080 with range 0..1079 is rejected. The dialog stays open after a successful send.
        val dialog = ToastDialog(requireContext())
        dialog.apply {
            showBottomButton(false)
            val view = LayoutInflater.from(context).inflate(R.layout.holder_adas_params, null)
            // Back only dismisses the dialog, so nothing is sent.
            view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                dismiss()
            }
            view.findViewById<Button>(R.id.btnSetting).setOnClickListener {
                for (item in params) {
                    if (item.value !in item.minValue..item.maxValue) {
                        showToast(view.context, getString(R.string.input_error))
                        return@setOnClickListener
                    }
                }
                result(params)
            }
            view.findViewById<RecyclerView>(R.id.rlvAdasParam).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = AdasParamAdapter(params)
            }
            setMainView(view)
            setCanceledOnTouchOutside(false)
            show()
        }
    }
}
