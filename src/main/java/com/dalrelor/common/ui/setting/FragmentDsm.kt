/*
 * Shows a DSM camera settings screen with a live camera preview and head outline, an
 * install-location spinner, a speed readout with an edit dialog, and a second tab that lists DSM
 * alarms. Setup runs once in lazyInitData: it wires the views, registers this fragment for
 * heartbeat and alarm callbacks with HeartbeatManager, and then starts the preview; onDestroy
 * removes both listeners and releases the video. Reads and writes go through the presenter, and
 * its results arrive in onGetSpeed and onGetInstallMode. speedData is shared by heartbeats,
 * presenter results and the speed dialog, which edits a copy and sends it only on confirm.
 */
package com.dalrelor.common.ui.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmAdapter
import com.dalrelor.common.bean.AlarmData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.DsmInstallModeParams
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentDsmContract
import com.dalrelor.common.mvp.presenterImpl.FragmentDsmPresenterImpl
import com.dalrelor.common.util.getDp
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.MyVideoView
import com.dalrelor.common.widget.ToastDialog
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_dsm.*

class FragmentDsm : FragmentDsmContract.FragmentDsmView(), HeartbeatManager.HeartbeatListener,
    HeartbeatManager.AlarmListener {
    private val TAG = "FragmentDsm"

    private var dsmInstallModeParams: DsmInstallModeParams? = null // 设置界面的安装信息
    private val alarmList = ArrayList<AlarmData>()
    private lateinit var alarmAdapter: AlarmAdapter

    // Latest known speed and speed mode, overwritten by both onGetSpeed and onHeartbeat, and used
    // to seed the speed dialog.
    private var speedData = SpeedData(0, 0)
    private val maxSpeed = 200 // TODO 上限是多少啊。。

    // Cached once found, so later calls to initVideoParams skip the lookup.
    private var videoInfoData: VideoInfoData? = null
    private val dsmCameraName = "DSM"
    private val defaultDsmCameraId = 1


    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        // Only an empty message hides the loading dialog; a non-empty one shows a toast and leaves
        // the dialog as it is.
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


    // Heartbeats, install mode and speed are requested every time the page becomes visible, and
    // the video restarts after a 200 ms delay, with the submit button shown only if the start
    // reports success.
    override fun onUserVisible() {
        HeartbeatManager.start()
        mPresenter?.getInstallMode()
        mPresenter?.getSpeed()

        myVideoView?.postDelayed({
            initVideoParams()
            myVideoView?.startVideo { started ->
                if (started) btnSubmit.visibility = View.VISIBLE
            }
        }, 200)
    }

    // Mirrors onUserVisible: heartbeats and video stop and the submit button is hidden until the
    // video starts again.
    override fun onUserInvisible() {
        HeartbeatManager.stop()
        myVideoView?.stopVideo()
        btnSubmit.visibility = View.GONE
    }

    override fun initInjector(): FragmentDsmContract.FragmentDsmPresenter = FragmentDsmPresenterImpl()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_dsm, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the two listeners added in lazyInitData, so no heartbeat or alarm callback
        // reaches this fragment once it is destroyed.
        HeartbeatManager.removeHeartbeatListener(this)
        HeartbeatManager.removeAlarmListener(this)
        myVideoView?.apply {
            stopVideo()
            releaseVideo()
        }
    }


    override fun lazyInitData() {
        Log.d(TAG, "$TAG lazyInitData")
        tabDsm.addTab(tabDsm.newTab().setText(getString(R.string.tab_title_setting)))
        tabDsm.addTab(tabDsm.newTab().setText(getString(R.string.tab_title_alarm)))
        // Tab 0 (settings) is selected first, so the check panel starts visible and the alarm list
        // keeps its layout visibility until a tab change.
        rlCheck.visibility = View.VISIBLE
        tabDsm.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 1) {
                    rlCheck.visibility = View.GONE
                    llAlarm.visibility = View.VISIBLE
                } else {
                    rlCheck.visibility = View.VISIBLE
                    llAlarm.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        btnSubmit.setOnClickListener {
            mPresenter?.calcDsm()
        }

        tvSpeed.setOnClickListener {
            showSpeedSettingDialog()
        }
        spMode.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // The spinner position indexes supportInstallLocationList; the presenter is called
                // only when the chosen id differs from the stored one, so a setSelection made in
                // onGetInstallMode for the current location sends nothing back.
                dsmInstallModeParams?.supportInstallLocationList?.get(position)?.id?.let {
                    val id = it
                    if (dsmInstallModeParams?.dsmInstallLocation != id) {
                        dsmInstallModeParams?.dsmInstallLocation = id
                        mPresenter?.setInstallMode(DsmInstallModeParams(id))
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        initRecyclerView()

        HeartbeatManager.addHeartbeatListener(this)
        HeartbeatManager.addAlarmListener(this)

        // Looked up before onUserVisible so its delayed initVideoParams can use the cached value.
        videoInfoData = HeartbeatManager.getVideoInfoByName(dsmCameraName)

        // Runs the visible-page work directly on first init; initVideo then also starts playback
        // through autoStartVideo.
        onUserVisible()

        initVideo()
    }

    private fun initVideo() {
        initVideoParams()
        myVideoView?.setShowPlayerController(false)
        myVideoView?.autoStartVideo { filePath ->
            if (filePath) btnSubmit.visibility = View.VISIBLE
        }
    }

    private fun initVideoParams() {
        // Looks up by name first and falls back to camera id 1; if both return null, the camera id
        // and size stay unchanged.
        if (videoInfoData == null) videoInfoData = HeartbeatManager.getVideoInfoByName(dsmCameraName)
        if (videoInfoData == null) videoInfoData = HeartbeatManager.getVideoInfoById(defaultDsmCameraId)
        videoInfoData?.let { videoInfo ->
            myVideoView?.setCameraId(videoInfo.id)

            // 分辨率
            val resolution = HeartbeatManager.getResolution(videoInfo.id)
            // With no resolution known, the preview and head outline keep their current size.
            resolution?.let {
                myVideoView?.changeSize(resolution.width, resolution.hight)

                changeImageHeadSize(resolution.width, resolution.hight)
            }
        }
    }

    // Fits the preview ratio into rlHead and places ivHead inside it. Example: rlHead 1000x500 and
    // a 1280x720 preview give ratioBound 2.0 > 1.78, so width becomes about 889, height stays 500
    // and ivHead is 300 square. With rlHead 800x600, ratioBound 1.33 is smaller, so height becomes
    // 450 and 150 is added to the top margin.
    private fun changeImageHeadSize(sPreviewWidth: Int, sPreviewHeight: Int) {
        var needShow = true
        rlHead?.let { rlHead ->

            var width = rlHead.width.toFloat()
            var height = rlHead.height.toFloat()
            var marginTop = getDp(20f)

            val ratioTarget = sPreviewWidth.toFloat() / sPreviewHeight.toFloat()
            val ratioBound = width / height

            // Before layout rlHead measures 0x0, and 0/0 is NaN, so the else branch runs and sets
            // height to 0, which hides the head below.
            if (ratioBound > ratioTarget) {
                // 图片更窄，以高度为基准
                width = height * ratioTarget
            } else {
                // 图片更扁，以宽度为基准
                height = width / ratioTarget
                marginTop = marginTop + rlHead.height - height
            }

            // ivHead is only ever made visible here and never hidden, so a failed sizing leaves
            // its earlier visibility as it was.
            if (width <= 0 || height <= 0 || marginTop <= 0) {
                needShow = false
            } else {
                if (ivHead.layoutParams is RelativeLayout.LayoutParams) {
                    // The head is a square three fifths of the fitted preview height.
                    val size = (3 * height / 5).toInt()
                    ivHead.layoutParams.width = size
                    ivHead.layoutParams.height = size
                    (ivHead.layoutParams as RelativeLayout.LayoutParams).topMargin = marginTop.toInt()
                } else {
                    needShow = false
                }
            }

            if (needShow) {
                ivHead.visibility = View.VISIBLE
            }
        }
    }

    private fun initRecyclerView() {
        rlvDsm.apply {
            layoutManager = LinearLayoutManager(context)
        }

        // The adapter holds alarmList itself, so onAlarm changes that list in place and then only
        // notifies the adapter.
        alarmAdapter = AlarmAdapter(alarmList)

        alarmAdapter.setEnableLoadMore(false)

        rlvDsm.adapter = alarmAdapter
    }

    override fun onGetSpeed(data: SpeedData?) {
        data?.apply {
            speedData.speedMode = data.speedMode
            speedData.speed = data.speed
            // speedData is always updated, but the label only changes while the page is visible.
            if (isVisibleToUser) tvSpeed.text = getString(R.string.speed) + data.speed + "km/h"
        }
    }
    override fun onGetInstallMode(dsmInstallModeParams: DsmInstallModeParams) {
        llInstallMode.visibility = View.VISIBLE

        // The adapter and the stored params are set only from the first response; later responses
        // only move the selection.
        if (spMode.adapter == null) {
            this.dsmInstallModeParams = dsmInstallModeParams
            spMode.adapter = ArrayAdapter(requireContext(), R.layout.item_spinner_text, dsmInstallModeParams.supportInstallLocationList ?: listOf())
        }

        dsmInstallModeParams.supportInstallLocationList?.find{ location ->
            location.id ==  dsmInstallModeParams.dsmInstallLocation
        }?.let { position ->
            spMode.setSelection(dsmInstallModeParams.supportInstallLocationList?.indexOf(position) ?: 0)
        }
    }

    override fun onHeartbeat(data: HeartbeatData) {
        // Missing heartbeat fields count as 0, so an absent speed shows as 0km/h.
        speedData.speedMode = data.speedMode ?: 0
        speedData.speed = data.speed ?: 0
        if (isVisibleToUser) tvSpeed.text = getString(R.string.speed) + speedData.speed + "km/h"
    }

    // Alarm list
    override fun onAlarm(list: AlarmList?) {
        // New DSM alarms go to the front, so the newest batch is shown first; items in one batch
        // end up in reverse order, and any alarm that contains() finds already in the list is
        // skipped.
        list?.let {
            it.alarmInfo?.forEach { alarm ->
                if (!alarmList.contains(alarm) && alarm.isDsmAlarm) {
                    alarmList.add(0, alarm)
                }
            }
        }
        alarmAdapter.notifyDataSetChanged()
    }


    private fun showSpeedSettingDialog() {
        val dialog = ToastDialog(requireContext())
        // speedParams is a separate object, so Cancel discards edits and speedData only changes
        // later through heartbeats or onGetSpeed.
        var pDsmSpeed = speedData.speed
        var pCarSpeedMode = speedData.speedMode
        val speedParams = SpeedData(pDsmSpeed, pCarSpeedMode)
        dialog.setTitle(getString(R.string.speed_setting))
        val contentView =
            LayoutInflater.from(dialog.context)
                .inflate(R.layout.holder_setting_speed, null)
        contentView.findViewById<TextView>(R.id.tvSpeed).text = speedParams.speed.toString()
        // Modes map 0 to custom, 1 to rbTest80 and 2 to rbTestGps; any other value leaves no
        // button checked.
        when (speedParams.speedMode) {
            0 -> contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = true
            1 -> contentView.findViewById<RadioButton>(R.id.rbTest80).isChecked = true
            2 -> contentView.findViewById<RadioButton>(R.id.rbTestGps).isChecked = true
        }
        contentView.findViewById<LongClickButton>(R.id.btnSpeedUp).setOnClickListener {
            // The value is read back from the label on each click and kept within 0 to maxSpeed,
            // so at 200 the up button does nothing.
            val i = contentView.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
            if (i < maxSpeed) {
                contentView.findViewById<TextView>(R.id.tvSpeed).text = (i + 1).toString()

                speedParams.speed = i + 1
            }
        }
        contentView.findViewById<LongClickButton>(R.id.btnSpeedDown).setOnClickListener {
            val i = contentView.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
            if (i > 0) {
                contentView.findViewById<TextView>(R.id.tvSpeed).text = (i - 1).toString()

                speedParams.speed = i - 1
            }
        }
        // Each checked button clears the other two, so one mode stays checked and
        // speedParams.speedMode follows it.
        contentView.findViewById<RadioButton>(R.id.rbTest80).setOnCheckedChangeListener { _, b ->
            if (b) {
                contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                contentView.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false

                speedParams.speedMode = 1
            }
        }
        contentView.findViewById<RadioButton>(R.id.rbTestGps).setOnCheckedChangeListener { _, b ->
            if (b) {
                contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).isChecked = false
                contentView.findViewById<RadioButton>(R.id.rbTest80).isChecked = false

                speedParams.speedMode = 2
            }
        }
        contentView.findViewById<RadioButton>(R.id.rbCustomSpeed).setOnCheckedChangeListener { _, b ->
            if (b) {
                contentView.findViewById<RadioButton>(R.id.rbTestGps).isChecked = false
                contentView.findViewById<RadioButton>(R.id.rbTest80).isChecked = false

                speedParams.speedMode = 0
            }
        }
        dialog.setMainView(contentView)
        dialog.setNegativeButton(getString(R.string.cancel)) {
            dialog.dismiss()
        }

        // The dialog closes before the presenter call, and only confirmed values are sent.
        dialog.setPositiveButton(getString(R.string.confirm)) {
            dialog.dismiss()
            mPresenter?.setSpeed(speedParams)
        }

        // Touching outside does not dismiss the dialog, so it closes only through Cancel or
        // Confirm.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
