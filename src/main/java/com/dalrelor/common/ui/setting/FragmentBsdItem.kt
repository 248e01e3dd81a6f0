/*
 * Drives a screen for editing BSD calibration records over live camera video. A presenter is asked
 * for calibration records, camera positions, configs, camera enable flags, speed and shielded
 * areas, and the on* overrides store what comes back and fill the spinners, text rows and drawing
 * overlay. The record being edited lives in selectBsdData: overlay drags, arrow buttons, spinners
 * and the car length field all write into it. refreshNumericalValue copies overlay points into
 * both the text rows and that record, while sendBsdParamChange reads the points back from the text
 * rows, validates them and sends the record. Heartbeat and alarm callbacks feed the speed label
 * and a second tab's alarm list.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Point
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmAdapter
import com.dalrelor.common.bean.AlarmData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.BsdCalibrationData
import com.dalrelor.common.bean.BsdCalibrationParams
import com.dalrelor.common.bean.BsdConfigList
import com.dalrelor.common.bean.CameraEnableList
import com.dalrelor.common.bean.CameraPosition
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.LinePoints
import com.dalrelor.common.bean.RotationInfo
import com.dalrelor.common.bean.ShieldedAreaData
import com.dalrelor.common.bean.ShieldedAreaInfo
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentBsdItemContract
import com.dalrelor.common.mvp.presenterImpl.FragmentBsdItemPresenterImpl
import com.dalrelor.common.util.FPTextWatcher
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.BsdDrawData
import com.dalrelor.common.widget.LongClickButton
import com.dalrelor.common.widget.ShieldedAreaDrawData
import com.dalrelor.drawlineview.DrawData
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_bsd_item.*
import kotlin.jvm.internal.Ref

/**
 * Acts as the view for FragmentBsdItemContract and listens to HeartbeatManager for heartbeats and
 * alarms. lazyInitData builds everything once, and onUserVisible and onUserInvisible start and
 * stop the heartbeat and request fresh data.
 */
class FragmentBsdItem : FragmentBsdItemContract.FragmentBsdItemView(), HeartbeatManager.HeartbeatListener,  HeartbeatManager.AlarmListener{
    /**
     * The full set of calibration records as last received. spPassage's adapter lists its
     * calibrations, and onSetBsdCalibrationResult writes saved values back into it. initBsdData
     * uses bsdParams!! when spPassage has no adapter yet, so it must be set before that first
     * call.
     */
    private var bsdParams: BsdCalibrationParams? = null
    /**
     * Camera position entries shown in spMode. A position's id, not its spinner index, is what is
     * stored in setupPosition. It is filled by onCameraPositionList, or, when still null, from the
     * bsd_mode string array with ids equal to their array index.
     */
    internal var cameraPositionList: List<CameraPosition>? = null
    /**
     * Entries for spRotation, taken from the record's mirrorList; the rotation listener and
     * sendBsdParamChange map a spinner index to an id through it.
     */
    private var rotationInfoList: List<RotationInfo>? = null

    /**
     * Device id of the camera being edited. It starts at 1 and is replaced by the devId of the
     * selected record. It picks the video stream and the shielded area, and it is the devId sent
     * for a vertical-line save.
     */
    private var defaultCameraId: Int = 1

    /**
     * Assigned in initRecyclerView, which lazyInitData runs before registering the alarm listener
     * that calls notifyDataSetChanged on it.
     */
    private lateinit var alarmAdapter: AlarmAdapter
    /**
     * Alarms shown in the alarm tab, with the newest batch first. The adapter holds this same
     * list, so it must be changed in place and followed by notifyDataSetChanged.
     */
    private val alarmList = arrayListOf<AlarmData>()
    /**
     * Mutated in place by both heartbeat and getSpeed results and handed to the speed dialog, so
     * the dialog gets the latest values. Starts as speed mode 0, speed 0.
     */
    private var speedData: SpeedData = SpeedData(0, 0)

    /**
     * The record being edited. Every spinner, arrow button, text watcher and overlay drag writes
     * into it, and sendBsdParamChange sends it. It is null until calibration params arrive, and
     * every handler skips its work while it is null.
     */
    var selectBsdData: BsdCalibrationData? = null

    /**
     * Overlay data for the calibration lines, in a 1920x1080 coordinate space that matches
     * pointResolution and the resolution given to touchPointView.
     */
    internal val bsdDrawData = BsdDrawData("BsdDrawData", BsdCalibrationData(), intArrayOf(1920,1080))
    /**
     * Overlay data for shielded areas, in the same 1920x1080 space. The area buttons toggle which
     * of the two draw data objects is editable, so only one takes edits at a time.
     */
    private val shieldedAreaDrawData = ShieldedAreaDrawData("ShieldedAreaDrawData", ShieldedAreaInfo(), intArrayOf(1920,1080))

    /**
     * The drawing canvas that belongs to myVideoView. It is assigned in initDrawLineCanvasView,
     * which lazyInitData calls before any presenter request, so callbacks that touch it find it
     * set.
     */
    lateinit var touchPointView: TouchPointCanvasView
    /**
     * Stream info for the current camera, refreshed from HeartbeatManager on every camera change;
     * changeVideoSize reads it.
     */
    private var videoInfoData: VideoInfoData? = null
    /**
     * Per-camera enable flags. changeVideoId hides the video only for a camera whose entry says
     * enabled == 0.
     */
    private var cameraEnableList: CameraEnableList? = null
    /**
     * Built once in initBsdData over bsdParams' calibrations; later records reuse it.
     */
    private var passageAdapter: ArrayAdapter<BsdCalibrationData>? = null
    /**
     * Config list passed to the config dialog and updated by onSetBsdCalibrationResult after a
     * save for a record with a confId other than -1.
     */
    private var bsdConfigList: BsdConfigList? = null
    /**
     * Shielded area settings. Areas are loaded, shown and submitted only while its enable is 1.
     */
    private var shieldedAreaList: ShieldedAreaData? = null
    /**
     * Upper bound for the ground-line arrow buttons: vehicleGroundLineX may grow to 1920 and
     * vehicleGroundLineY to 1080.
     */
    internal val pointResolution = Point(1920, 1080)

    private val TAG: String = "FragmentBsdItem"

    /**
     * The loading dialog stays up until a result call with an empty message or an explicit
     * hideLoadingDialog.
     */
    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * A non-empty message is only toasted. The dialog is hidden only when the message is empty,
     * and requestNetworkError follows the same rule.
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

    override fun initInjector(): FragmentBsdItemContract.FragmentBsdItemPresenter {
        return FragmentBsdItemPresenterImpl()
    }

    /**
     * inflater!! throws NullPointerException when no inflater is passed.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_bsd_item, container, false)
    }

    /**
     * Runs on each visibility gain and once at the end of lazyInitData. Camera positions are
     * requested only while none are cached. Everything else is requested again each time, so the
     * on* overrides may run repeatedly for the same data.
     */
    override fun onUserVisible() {
        HeartbeatManager.start()
        if (null == cameraPositionList) {
            mPresenter?.getCameraPosition()
        }
        mPresenter?.getBsdCalibrationParams()
        mPresenter?.getBsdConfigList()
        mPresenter?.getCameraEnable()
        mPresenter?.getSpeed()
        mPresenter?.getBsdCommonConfig()
        mPresenter?.getShieldedArea()
    }

    /**
     * Stops heartbeats and playback while hidden. The video starts again through changeVideoId
     * when calibration params are received.
     */
    override fun onUserInvisible() {
        HeartbeatManager.stop()
        myVideoView?.stopVideo()
    }

    /**
     * Unregisters the listeners added in lazyInitData and releases the player. The heartbeat
     * itself is stopped in onUserInvisible, not here.
     */
    override fun onDestroy() {
        super.onDestroy()
        HeartbeatManager.removeHeartbeatListener(this)
        HeartbeatManager.removeAlarmListener(this)
        myVideoView?.stopVideo()
        myVideoView?.releaseVideo()
    }

    override fun onPause() {
        super.onPause()
        myVideoView?.stopVideo()
    }

    /**
     * Runs once to wire up the screen. Order matters: initDrawLineCanvasView sets touchPointView,
     * and initBsdListener installs the spinner listeners, before onUserVisible sends the first
     * requests. videoInfoData is taken for the default camera id before initVideo.
     */
    override fun lazyInitData() {
        tabBsd.addTab(tabBsd.newTab().setText(getString(R.string.tab_title_setting)))
        tabBsd.addTab(tabBsd.newTab().setText(getString(R.string.tab_title_alarm)))
        slAdas.visibility = View.VISIBLE
        // Tab position 1 shows the alarm list. Any other position, or a null tab, shows the
        // settings view.
        tabBsd.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position == 1) {
                    slAdas.visibility = View.GONE
                    llAlarm.visibility = View.VISIBLE
                } else {
                    slAdas.visibility = View.VISIBLE
                    llAlarm.visibility = View.GONE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        // Switches from line editing to shielded-area editing. It hides the line-edit buttons,
        // makes only the area data editable and redraws.
        btnDrawArea.setOnClickListener {
            llBsdDraw.visibility = View.GONE
            llShieldedArea.visibility = View.VISIBLE
            btnDrawArea.visibility = View.GONE
            btnBack.visibility = View.GONE
            btnSave.visibility = View.GONE
            shieldedAreaDrawData.editable = true
            bsdDrawData.editable = false
            touchPointView.postInvalidate()
        }
        // addData and clearData change only shieldedAreaDrawData. Nothing is sent until Submit.
        btnAddShieldedArea.setOnClickListener {
            shieldedAreaDrawData.addData()
            touchPointView.postInvalidate()
        }
        btnResetShieldedArea.setOnClickListener {
            shieldedAreaDrawData.clearData()
            touchPointView.postInvalidate()
        }
        // Leaves area editing without sending and restores line editing. This handler does not
        // reset shieldedAreaDrawData.
        btnCancelShieldedArea.setOnClickListener {
            llBsdDraw.visibility = View.VISIBLE
            llShieldedArea.visibility = View.GONE
            btnDrawArea.visibility = View.VISIBLE
            btnBack.visibility = View.VISIBLE
            btnSave.visibility = View.VISIBLE
            shieldedAreaDrawData.editable = false
            bsdDrawData.editable = true
            touchPointView.postInvalidate()
        }
        // Sends only the area whose devId matches defaultCameraId, wrapped with enable 1. It sends
        // only when areas are enabled and such an area exists. The layout returns to line editing
        // in every case, whether or not anything was sent.
        btnSubmitShieldedArea.setOnClickListener {
            if (shieldedAreaList?.enable == 1) {
                val shieldedArea = shieldedAreaList?.list?.find {
                    it.devId == defaultCameraId
                }
                if (null != shieldedArea) {
                    showLoadingDialog(requireContext())
                    mPresenter?.setShieldedArea(ShieldedAreaData(1, listOf(shieldedArea)))
                }
            }
            llBsdDraw.visibility = View.VISIBLE
            llShieldedArea.visibility = View.GONE
            btnDrawArea.visibility = View.VISIBLE
            btnBack.visibility = View.VISIBLE
            btnSave.visibility = View.VISIBLE
            shieldedAreaDrawData.editable = false
            bsdDrawData.editable = true
            touchPointView.postInvalidate()
        }
        // Opens the speed dialog with the shared speedData.
        tvSpeed.setOnClickListener {
            mPresenter?.showSpeedSettingDialog(speedData)
        }
        // Enters calibration editing for the selected record. Mode 1 opens the vertical-line panel
        // and other modes open the calibration panel; both make the overlay touchable. Nothing
        // happens while no record is selected.
        btnCalibrate.setOnClickListener {
            selectBsdData.also {
                if (it != null) {
                    llTopInfo.visibility = View.GONE
                    llBsdDraw.visibility = View.VISIBLE
                    llShieldedArea.visibility = View.GONE
                    btnBack.visibility = View.VISIBLE
                    btnSave.visibility = View.VISIBLE
                    btnDrawArea.visibility = View.VISIBLE
                    shieldedAreaDrawData.editable = false
                    bsdDrawData.editable = true
                    if (null != it && it.mode == 1) {
                        setupVerticalLine(true)
                    } else {
                        setupCalibrate(true)
                    }
                }
            }
        }
        // Closes the panel that matches the record's mode and makes the overlay untouchable again.
        // The top info row returns even without a selected record.
        btnBack.setOnClickListener {
            llTopInfo.visibility = View.VISIBLE
            selectBsdData.also {
                if (null != it) {
                    if (it.mode == 1) {
                        setupVerticalLine(false)
                    } else {
                        setupCalibrate(false)
                    }
                }
            }
        }
        btnSave.setOnClickListener {
            sendBsdParamChange()
        }
        // The config dialog gets the cached positions and config list. A picked configId shows the
        // loading dialog and is handed to a BsdCalibrationSelectListener built on this fragment.
        tvConfig.setOnClickListener {
            mPresenter?.showConfigDialog(cameraPositionList, bsdConfigList, 0) { configId ->
                showLoadingDialog(requireContext())
                BsdCalibrationSelectListener(this@FragmentBsdItem)(configId)
            }
        }
        initRecyclerView()
        initDrawLineCanvasView()
        initBsdListener()
        // Registration happens once here and is undone in onDestroy.
        HeartbeatManager.addHeartbeatListener(this)
        HeartbeatManager.addAlarmListener(this)
        videoInfoData = HeartbeatManager.getVideoInfoById(defaultCameraId)
        // Starts the heartbeat and the first round of requests here, as well as on later
        // visibility changes.
        onUserVisible()
        initVideo()

        tvPassage.setOnClickListener {
            // When fastClick(6) returns true and no calibration params have arrived, the player
            // and overlay are set to 1920x1080, the overlay is made touchable, and the presenter's
            // testData is requested.
            if (fastClick(6)) {
                // 测试
                if (null == bsdParams) {
                    myVideoView.changeSize(1920, 1080)
                    touchPointView.visibility = View.VISIBLE
                    touchPointView.setTouchable(true)
                    touchPointView.setResolution(1920, 1080)
                    mPresenter?.testData()
                }
            }
        }
    }

    /**
     * Loads a record into the shared bsdDrawData. touchPointView.addData receives that same object
     * on every load.
     */
    private fun initDrawLineData(bsdData: BsdCalibrationData) {
        bsdDrawData.setNewBsdData(bsdData)
        bsdDrawData.show = true
        touchPointView.addData(bsdDrawData)
        touchPointView.postInvalidate()
    }

    /**
     * Playback runs without the player's controller and starts on its own.
     */
    private fun initVideo() {
        myVideoView?.setShowPlayerController(false)
        myVideoView?.autoStartVideo()
    }

    /**
     * Switches the player to cameraId. The video is hidden only when cameraEnableList has an entry
     * for that id with enabled == 0; a missing list, entry or flag shows it. The overlay is hidden
     * while the stream restarts. It is shown again only if, one second after a successful start,
     * the player is still playing.
     */
    private fun changeVideoId(cameraId: Int) {
        Log.e(TAG, Gson().toJson(cameraEnableList?.stream))
        val cameraEnable = cameraEnableList?.stream?.find {
            it.ID == cameraId
        }
        val enabled = cameraEnable?.enabled
        if (null == cameraEnable || enabled == null || enabled != 0) {
            myVideoView?.showVideo()
        } else {
            myVideoView?.hiddenVideo()
        }
        myVideoView?.stopVideo()
        touchPointView.visibility = View.GONE
        videoInfoData = HeartbeatManager.getVideoInfoById(cameraId)
        changeVideoSize()
        myVideoView?.startVideo { success ->
            if (success) {
                if (touchPointView.visibility == View.GONE) {
                    touchPointView.postDelayed({
                        if (myVideoView?.isPlaying() == true) {
                            touchPointView.visibility = View.VISIBLE
                        }
                    }, 1000)
                }
            }
        }
        touchPointView.postInvalidate()
    }

    /**
     * Applies the camera id and the reported width and height to the player only when both
     * videoInfoData and a resolution are known. The overlay keeps 1920x1080, so point coordinates
     * stay in the same space as pointResolution whatever the stream size.
     */
    private fun changeVideoSize() {
        videoInfoData?.also {
            myVideoView?.setCameraId(it.id)
            HeartbeatManager.getResolution(it.id)?.also {
                myVideoView?.changeSize(it.width, it.hight)
                touchPointView.setResolution(1920, 1080)
            }
        }
    }

    /**
     * Load-more is disabled, and alarms enter the list only through onAlarm.
     */
    private fun initRecyclerView() {
        rlvAlarm.layoutManager = LinearLayoutManager(rlvAlarm.context)
        alarmAdapter = AlarmAdapter(alarmList)
        alarmAdapter.setEnableLoadMore(false)
        rlvAlarm.adapter = alarmAdapter
    }

    /**
     * cbMatrix toggles setCanMatrix on the player. Every point drawn or dragged on the overlay
     * triggers refreshNumericalValue, which keeps the text rows and selectBsdData in step with the
     * drawing. The overlay starts untouchable until a calibration panel opens.
     */
    private fun initDrawLineCanvasView() {
        cbMatrix.setOnCheckedChangeListener { _, isChecked ->
            myVideoView?.setCanMatrix(isChecked)
        }
        myVideoView?.setTouchPointViewVisible(true)
        touchPointView = myVideoView.getTouchPointCanvasView()
        touchPointView.setTouchable(false)
        touchPointView.setOnDrawListener(object : TouchPointCanvasView.OnDrawListener {
            override fun onDrawPoint(line: DrawData, finish: Boolean) {
                refreshNumericalValue()
            }
        })
    }

    /**
     * Reads the ten tracked points 0 to 9 from the presenter for the current setup position. It
     * writes each as "x,y" into its text row, then into selectBsdData. Example: point0 = (300,420)
     * sets tvFirstLevelTop to "300,420" and level1AlarmX0/Y0 to 300 and 420. A point that comes
     * back null shows "null,null" in its row and leaves the record field unchanged.
     */
    internal fun refreshNumericalValue() {
        // getDrawPoint receives the position's id found at spMode's index, or 0 when no position
        // list exists.
        val modeSelect = cameraPositionList?.get(spMode.selectedItemPosition)?.id ?: 0

        val point0 = mPresenter?.getDrawPoint(bsdDrawData, 0, modeSelect)
        tvFirstLevelTop.text = point0?.x.toString() + ',' + point0?.y.toString()

        val point1 = mPresenter?.getDrawPoint(bsdDrawData, 1, modeSelect)
        tvFirstLevelBottom.text = point1?.x.toString() + ',' + point1?.y.toString()

        val point2 = mPresenter?.getDrawPoint(bsdDrawData, 2, modeSelect)
        tvSecondLevelTop.text = point2?.x.toString() + ',' + point2?.y.toString()

        val point3 = mPresenter?.getDrawPoint(bsdDrawData, 3, modeSelect)
        tvSecondLevelBottom.text = point3?.x.toString() + ',' + point3?.y.toString()

        val point4 = mPresenter?.getDrawPoint(bsdDrawData, 4, modeSelect)
        tvThirdLevelTop.text = point4?.x.toString() + ',' + point4?.y.toString()

        val point5 = mPresenter?.getDrawPoint(bsdDrawData, 5, modeSelect)
        tvThirdLevelBottom.text = point5?.x.toString() + ',' + point5?.y.toString()

        val point6 = mPresenter?.getDrawPoint(bsdDrawData, 6, modeSelect)
        tvVerticalTop.text = point6?.x.toString() + ',' + point6?.y.toString()

        val point7 = mPresenter?.getDrawPoint(bsdDrawData, 7, modeSelect)
        tvVerticalBottom.text = point7?.x.toString() + ',' + point7?.y.toString()

        val point8 = mPresenter?.getDrawPoint(bsdDrawData, 8, modeSelect)
        tvLine1LeftTop.text = point8?.x.toString() + ',' + point8?.y.toString()

        val point9 = mPresenter?.getDrawPoint(bsdDrawData, 9, modeSelect)
        tvLine1LeftBottom.text = point9?.x.toString() + ',' + point9?.y.toString()

        // Each label follows its own drawn line whenever that line exists.
        if (null != bsdDrawData.lineVertical) {
            tvVertical.text = bsdDrawData.lineVertical.toString()
        }
        if (null != bsdDrawData.lineHorizontal) {
            tvHorizontal.text = bsdDrawData.lineHorizontal.toString()
        }

        // Middle points of the three level lines and the car fold line come straight from
        // bsdDrawData, not from the presenter. A missing line keeps the stored value.
        selectBsdData.also {
            if (null != it) {
                it.level1AlarmX0 = point0?.x ?: it.level1AlarmX0
                it.level1AlarmY0 = point0?.y ?: it.level1AlarmY0
                it.level1AlarmX1 = point1?.x ?: it.level1AlarmX1
                it.level1AlarmY1 = point1?.y ?: it.level1AlarmY1
                it.level1AlarmX2 = bsdDrawData.line1?.middlePoint?.x ?: it.level1AlarmX2
                it.level1AlarmY2 = bsdDrawData.line1?.middlePoint?.y ?: it.level1AlarmY2
                it.level2AlarmX0 = point2?.x ?: it.level2AlarmX0
                it.level2AlarmY0 = point2?.y ?: it.level2AlarmY0
                it.level2AlarmX1 = point3?.x ?: it.level2AlarmX1
                it.level2AlarmY1 = point3?.y ?: it.level2AlarmY1
                it.level2AlarmX2 = bsdDrawData.line2?.middlePoint?.x ?: it.level2AlarmX2
                it.level2AlarmY2 = bsdDrawData.line2?.middlePoint?.y ?: it.level2AlarmY2
                it.level3AlarmX0 = point4?.x ?: it.level3AlarmX0
                it.level3AlarmY0 = point4?.y ?: it.level3AlarmY0
                it.level3AlarmX1 = point5?.x ?: it.level3AlarmX1
                it.level3AlarmY1 = point5?.y ?: it.level3AlarmY1
                it.level3AlarmX2 = bsdDrawData.line3?.middlePoint?.x ?: it.level3AlarmX2
                it.level3AlarmY2 = bsdDrawData.line3?.middlePoint?.y ?: it.level3AlarmY2
                it.carAlarmX0 = bsdDrawData.carFoldLine?.leftPoint?.x ?: it.carAlarmX0
                it.carAlarmX1 = bsdDrawData.carFoldLine?.rightPoint?.x ?: it.carAlarmX1
                it.carAlarmX2 = bsdDrawData.carFoldLine?.middlePoint?.x ?: it.carAlarmX2
                it.carAlarmY0 = bsdDrawData.carFoldLine?.leftPoint?.y ?: it.carAlarmY0
                it.carAlarmY1 = bsdDrawData.carFoldLine?.rightPoint?.y ?: it.carAlarmY1
                it.carAlarmY2 = bsdDrawData.carFoldLine?.middlePoint?.y ?: it.carAlarmY2
                it.verticalTopX0 = point6?.x ?: it.verticalTopX0
                it.verticalTopY0 = point6?.y ?: it.verticalTopY0
                it.verticalBottomX0 = point7?.x ?: it.verticalBottomX0
                it.verticalBottomY0 = point7?.y ?: it.verticalBottomY0
                it.vehicleGroundLineX = bsdDrawData.lineVertical ?: it.vehicleGroundLineX
                it.vehicleGroundLineY = bsdDrawData.lineHorizontal ?: it.vehicleGroundLineY
                // level1Left is replaced only while its row is shown. Here a missing point becomes
                // 0 instead of keeping the old value.
                if (llLine1Left.visibility == View.VISIBLE) {
                    it.level1Left = LinePoints(point8?.x ?: 0, point8?.y ?: 0, point9?.x ?: 0, point9?.y ?: 0)
                }
            }
        }
    }

    /**
     * A null speed or speed mode becomes 0. speedData is updated even while hidden; only the label
     * waits for visibility.
     */
    override fun onHeartbeat(data: HeartbeatData) {
        speedData.speedMode = data.speedMode ?: 0
        speedData.speed = data.speed ?: 0
        if (isVisibleToUser) {
            tvSpeed.text = getString(R.string.speed) + speedData.speed + "km/h"
        }
    }

    /**
     * Keeps only BSD alarms not already in the list, compared with equals, and inserts each at
     * index 0. For example, incoming [A, B] on top of [C] gives [B, A, C]. The adapter is
     * refreshed on every call, even when nothing was added.
     */
    override fun onAlarm(alarmList: AlarmList?) {
        alarmList?.alarmInfo?.forEach {
            if (!this@FragmentBsdItem.alarmList.contains(it)) {
                if (it.isBsdAlarm) {
                    this@FragmentBsdItem.alarmList.add(0, it)
                }
            }
        }
        alarmAdapter.notifyDataSetChanged()
    }

    /**
     * Null data is ignored. Otherwise the same two fields as a heartbeat are copied into
     * speedData.
     */
    override fun onGetSpeed(data: SpeedData?) {
        if (null != data) {
            speedData.speedMode = data.speedMode
            speedData.speed = data.speed
            if (isVisibleToUser) {
                tvSpeed.text = getString(R.string.speed) + data.speed + "km/h"
            }
        }
    }

    /**
     * Takes the first calibration through copy() as the selected record, sets defaultCameraId from
     * it, and rebuilds the panels, video and passage spinner. spPassage.setSelection(0) runs after
     * defaultCameraId already equals that record's devId, so the passage listener sees no camera
     * change for it. The return inside forEach ends this method at the first matching shielded
     * area.
     */
    override fun onGetBsdCalibrationParams(list: BsdCalibrationParams) {
        bsdParams = list
        list.calibrations?.get(0).also {
            selectBsdData = it?.copy()
            selectBsdData.also { bsdData ->
                if (null != bsdData) {
                    defaultCameraId = bsdData.devId
                    initBsdData(bsdData)
                    setupCalibrate(false)
                    setupVerticalLine(false)
                    spPassage.setSelection(0)
                    changeVideoId(defaultCameraId)
                    if (shieldedAreaList?.enable == 1) {
                        shieldedAreaList?.list?.forEach {
                            if (it.devId == defaultCameraId) {
                                initShieldedAreaDrawData(it)
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the calibration panel and swaps it with the top info row. The overlay is
     * touchable only while the panel is shown, and setupVerticalLine follows the same pattern for
     * the vertical-line panel.
     */
    private fun setupCalibrate(show: Boolean) {
        if (show) {
            llCalibrate.visibility = View.VISIBLE
            llTopInfo.visibility = View.GONE
            touchPointView.setTouchable(true)
        } else {
            llCalibrate.visibility = View.GONE
            llTopInfo.visibility = View.VISIBLE
            touchPointView.setTouchable(false)
        }
    }

    private fun setupVerticalLine(show: Boolean) {
        if (show) {
            llVertical.visibility = View.VISIBLE
            llTopInfo.visibility = View.GONE
            touchPointView.setTouchable(true)
        } else {
            llVertical.visibility = View.GONE
            llTopInfo.visibility = View.VISIBLE
            touchPointView.setTouchable(false)
        }
    }

    /**
     * On success, copies selectBsdData into bsdParams. When confId is -1 it updates every
     * calibration with the same devId. Otherwise it updates every calibration with the same confId
     * and the config list entry with that id. A failed result changes nothing.
     */
    override fun onSetBsdCalibrationResult(success: Boolean, devId: Int, calibration: BsdCalibrationData?) {
        if (success) {
            if (selectBsdData?.confId == -1) {
                bsdParams?.calibrations?.filter {
                    it.devId == selectBsdData!!.devId
                }?.forEach {
                    it.copyData(selectBsdData!!)
                }
            } else {
                bsdParams?.calibrations?.filter {
                    it.confId == selectBsdData?.confId
                }?.forEach {
                    it.copyData(selectBsdData!!)
                }
                bsdConfigList?.bsdConfList?.find {
                    it.confId == selectBsdData?.confId
                }?.copyData(selectBsdData!!)
            }
        }
    }

    /**
     * Replaces any fallback position list and spMode's adapter. It then selects the entry whose id
     * equals the selected record's setupPosition.
     */
    override fun onCameraPositionList(list: List<CameraPosition>) {
        cameraPositionList = list
        spMode.adapter = ArrayAdapter<CameraPosition>(requireContext(), R.layout.item_spinner_text, list)
        cameraPositionList?.also {
            val position = it.indexOf(it.find { position ->
                position.id == selectBsdData?.setupPosition
            })
            spMode.setSelection(position)
        }
    }

    /**
     * The config row is shown once any config list arrives.
     */
    override fun onGetBsdConfigList(bsdConfigList: BsdConfigList) {
        llConfig.visibility = View.VISIBLE
        this.bsdConfigList = bsdConfigList
    }

    override fun onCameraEnableList(cameraList: CameraEnableList) {
        this.cameraEnableList = cameraList
    }

    /**
     * When enabled, loads the area for defaultCameraId and shows the area row.
     * onGetBsdCalibrationParams does the same lookup, so the area is loaded whichever result
     * arrives second. If this result arrives first, defaultCameraId may still be the initial 1.
     */
    override fun onShieldedAreaList(shieldedAreaData: ShieldedAreaData) {
        shieldedAreaList = shieldedAreaData
        if (shieldedAreaData.enable == 1) {
            shieldedAreaList?.list?.find {
                it.devId == defaultCameraId
            }?.also {
                initShieldedAreaDrawData(it)
            }
            llArea.visibility = View.VISIBLE
        } else {
            llArea.visibility = View.GONE
        }
    }

    /**
     * Each call hands the same shieldedAreaDrawData to touchPointView.addData again.
     */
    private fun initShieldedAreaDrawData(shieldedAreaInfo: ShieldedAreaInfo) {
        shieldedAreaDrawData.setNewData(shieldedAreaInfo)
        shieldedAreaDrawData.show = true
        touchPointView.addData(shieldedAreaDrawData)
        touchPointView.postInvalidate()
    }

    /**
     * Fills every panel row from bsdData and finally loads it into the overlay. Adapters for
     * spPassage and spMode are built only once. The passage adapter needs bsdParams, and the mode
     * list falls back to bsd_mode strings with ids 0, 1, 2 and so on when no positions were
     * received.
     */
    internal fun initBsdData(bsdData: BsdCalibrationData) {
        Log.d(TAG, "initBsdData devId: ${bsdData.devId}")
        if (null == spPassage.adapter) {
            passageAdapter = ArrayAdapter<BsdCalibrationData>(requireContext(), R.layout.item_spinner_text, bsdParams!!.calibrations ?: emptyList())
            spPassage.adapter = passageAdapter
        }
        if (null == spMode.adapter) {
            if (null == cameraPositionList) {
                val list = arrayListOf<CameraPosition>()
                resources.getStringArray(R.array.bsd_mode).forEachIndexed { index, s ->
                    list.add(CameraPosition(index, s))
                }
                cameraPositionList = list
            }
            spMode.adapter = ArrayAdapter(requireContext(), R.layout.item_spinner_text, cameraPositionList ?: emptyList())
        }
        tvConfig.text = bsdData.confId.toString()
        cameraPositionList?.also {
            val position = it.indexOf(it.find { position ->
                position.id == bsdData.setupPosition
            })
            spMode.setSelection(position)
        }
        changeDescription(bsdData.setupPosition)
        // -1 marks an unset ground line. Its row is hidden, but the text still reads "-1", which
        // sendBsdParamChange parses back to -1.
        if (bsdData.vehicleGroundLineX != -1) {
            llVerticalLine.visibility = View.VISIBLE
        } else {
            llVerticalLine.visibility = View.GONE
        }
        tvVertical.text = bsdData.vehicleGroundLineX.toString()
        if (bsdData.vehicleGroundLineY != -1) {
            llHorizontalLine.visibility = View.VISIBLE
        } else {
            llHorizontalLine.visibility = View.GONE
        }
        tvHorizontal.text = bsdData.vehicleGroundLineY.toString()
        // The visibility of llLine1Left set here later decides whether refreshNumericalValue and
        // sendBsdParamChange use the extra line's points.
        if (bsdData.level1Left != null) {
            llLine1Left.visibility = View.VISIBLE
            tvLine1LeftTop.text = "${bsdData.level1Left!!.x0},${bsdData.level1Left!!.y0}"
            tvLine1LeftBottom.text = "${bsdData.level1Left!!.x1},${bsdData.level1Left!!.y1}"
        } else {
            llLine1Left.visibility = View.GONE
        }
        tvFirstLevelTop.text = "${bsdData.level1AlarmX0},${bsdData.level1AlarmY0}"
        tvFirstLevelBottom.text = "${bsdData.level1AlarmX1},${bsdData.level1AlarmY1}"
        tvSecondLevelTop.text = "${bsdData.level2AlarmX0},${bsdData.level2AlarmY0}"
        tvSecondLevelBottom.text = "${bsdData.level2AlarmX1},${bsdData.level2AlarmY1}"
        tvThirdLevelTop.text = "${bsdData.level3AlarmX0},${bsdData.level3AlarmY0}"
        tvThirdLevelBottom.text = "${bsdData.level3AlarmX1},${bsdData.level3AlarmY1}"
        tvVerticalTop.text = "${bsdData.verticalTopX0},${bsdData.verticalTopY0}"
        tvVerticalBottom.text = "${bsdData.verticalBottomX0},${bsdData.verticalBottomY0}"
        etCarLength.text = Editable.Factory.getInstance().newEditable(bsdData.vehicleLen.toString())
        // The car length row applies only to mode 1.
        if (bsdData.mode == 1) {
            llCarLength.visibility = View.VISIBLE
        } else {
            llCarLength.visibility = View.GONE
        }
        // Mirror spinner index: 1 when h_mirror is 1, else 2 when v_mirror is 1, else 0; if both
        // flags are 1 the horizontal one wins. The row is only ever shown here, so the passage
        // listener hides it before loading another camera.
        if (bsdData.h_mirror != null && bsdData.v_mirror != null) {
            llMirror.visibility = View.VISIBLE
            if (bsdData.h_mirror == 1) {
                spMirror.setSelection(1)
            } else if (bsdData.v_mirror == 1) {
                spMirror.setSelection(2)
            } else {
                spMirror.setSelection(0)
            }
        }
        // The rotation spinner lists the record's mirrorList and selects the entry whose id equals
        // mirror. The row appears only when both are present.
        bsdData.mirrorList?.also {
            rotationInfoList = it
            spRotation.adapter = ArrayAdapter<RotationInfo>(requireContext(), R.layout.item_spinner_text, rotationInfoList!!)
            bsdData.mirror?.also { rotationId ->
                llRotation.visibility = View.VISIBLE
                val position = rotationInfoList?.indexOf(rotationInfoList?.find {
                    it.id == rotationId
                })
                spRotation.setSelection(position!!)
            }
        }
        // calibrationMode is used directly as the spinner index. Mode 1 hides the third-level
        // rows, and sendBsdParamChange then drops the third-level points.
        bsdData.calibrationMode?.also { mode ->
            llCalibrateMode.visibility = View.VISIBLE
            spCalibrateMode.setSelection(mode)
            if (mode == 1) {
                llThirdTitle.visibility = View.GONE
                llThirdLevelTop.visibility = View.GONE
                llThirdLevelTopBtn.visibility = View.GONE
                llThirdLevelBottom.visibility = View.GONE
                llThirdLevelBottomBtn.visibility = View.GONE
            } else {
                llThirdTitle.visibility = View.VISIBLE
                llThirdLevelTop.visibility = View.VISIBLE
                llThirdLevelTopBtn.visibility = View.VISIBLE
                llThirdLevelBottom.visibility = View.VISIBLE
                llThirdLevelBottomBtn.visibility = View.VISIBLE
            }
        }
        initDrawLineData(bsdData)
    }

    /**
     * Wires the per-field controls. Every handler edits selectBsdData in place and does nothing
     * while it is null.
     */
    private fun initBsdListener() {
        tbDetectRect.setOnToggleChanged {
            selectBsdData?.also { bsdData ->
                bsdData.showTargetFrame = if (it) 1 else 0
            }
        }
        // Picks the record from bsdParams whose devId matches the chosen item; find returns that
        // list element itself. A full reload happens only when the devId differs from
        // defaultCameraId. The mirror and rotation rows are hidden first because initBsdData only
        // ever shows them. The return leaves onItemSelected at the first matching area.
        spPassage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                selectBsdData = bsdParams?.calibrations?.find {
                    it.devId == (spPassage.getItemAtPosition(position) as BsdCalibrationData).devId
                }
                selectBsdData.also { bsdData ->
                    if (null != bsdData) {
                        if (defaultCameraId != bsdData.devId) {
                            defaultCameraId = bsdData.devId

                            llMirror.visibility = View.GONE
                            llRotation.visibility = View.GONE
                            initBsdData(bsdData)
                            changeVideoId(defaultCameraId)
                            if (shieldedAreaList?.enable == 1) {
                                shieldedAreaList?.list?.forEach {
                                    if (it.devId == defaultCameraId) {
                                        initShieldedAreaDrawData(it)
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }
        // spMode is disabled so it cannot be opened directly. The mode dialog's pick is applied
        // with setSelection, which runs the listener below when the index changes.
        vMode.setOnClickListener {
            mPresenter?.showModeDialog(cameraPositionList, spMode.selectedItemPosition) { modeSelect ->
                spMode.setSelection(modeSelect)
            }
        }
        spMode.isEnabled = false
        // A new setup position resets the record to the presenter's defaults for it. It keeps the
        // calibration mode from its spinner when that row is shown, then reloads. Because
        // setupPosition is set first, the setSelection inside initBsdData meets the guard and does
        // not reset again. changeDescription runs on every selection.
        spMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                val modeSelect = cameraPositionList?.get(position)?.id ?: 0
                changeDescription(modeSelect)
                selectBsdData.also {
                    if (null != it && it.setupPosition != modeSelect) {
                        it.setupPosition = modeSelect
                        it.copyData(getDefaultBsdData(modeSelect))
                        if (llCalibrateMode.visibility == View.VISIBLE) {
                            it.calibrationMode = spCalibrateMode.selectedItemPosition
                        }
                        initBsdData(it)
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }
        // Changing the calibration mode also resets the record to the defaults for its current
        // position before the new mode is stored. initBsdData then selects the same index, which
        // the guard ignores.
        spCalibrateMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                selectBsdData.also {
                    if (null != it && (it.calibrationMode == null || it.calibrationMode != position)) {
                        it.copyData(getDefaultBsdData(it.setupPosition))
                        it.calibrationMode = position
                        initBsdData(it)
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }
        // Index 1 sets the horizontal mirror, 2 sets the vertical mirror, and any other index
        // clears both. Flags are written only when they differ.
        spMirror.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                selectBsdData.also {
                    if (null != it) {
                        when (position) {
                            1 -> {
                                if (it.h_mirror == null || it.h_mirror != 1) {
                                    it.h_mirror = 1
                                    it.v_mirror = 0
                                }
                            }
                            2 -> {
                                if (it.v_mirror == null || it.v_mirror != 1) {
                                    it.h_mirror = 0
                                    it.v_mirror = 1
                                }
                            }
                            else -> {
                                if (it.v_mirror != 0 || it.h_mirror != 0) {
                                    it.h_mirror = 0
                                    it.v_mirror = 0
                                }
                            }
                        }
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }
        // Stores the rotation id at the chosen index, or null when no rotation list exists.
        spRotation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                selectBsdData?.also {
                    val rotationId = rotationInfoList?.get(position)?.id
                    if (it.mirror != rotationId) {
                        it.mirror = rotationId
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }
        // Each step moves both the stored ground line and the overlay's line by one, and onPress
        // and onHandDown each do one step. Left stops at 0: from 1 one step gives 0, and further
        // presses do nothing. An unset -1 cannot move left.
        btnVerticalLeft.setLongClickListener(object : LongClickButton.LongClickListener {
            override fun onPress() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineX > 0) {
                            it.vehicleGroundLineX--
                            tvVertical.text = it.vehicleGroundLineX.toString()
                            if (null != bsdDrawData.lineVertical) {
                                bsdDrawData.lineVertical = bsdDrawData.lineVertical!! - 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandDown() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineX > 0) {
                            it.vehicleGroundLineX--
                            tvVertical.text = it.vehicleGroundLineX.toString()
                            if (null != bsdDrawData.lineVertical) {
                                bsdDrawData.lineVertical = bsdDrawData.lineVertical!! - 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandUp() {}

        })
        // Right steps while the value is below 1920, so 1919 becomes 1920 and stops there. An
        // unset -1 steps to 0. The overlay line moves only if it exists.
        btnVerticalRight.setLongClickListener(object : LongClickButton.LongClickListener {
            override fun onPress() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineX < pointResolution.x) {
                            it.vehicleGroundLineX++
                            tvVertical.text = it.vehicleGroundLineX.toString()
                            if (null != bsdDrawData.lineVertical) {
                                bsdDrawData.lineVertical = bsdDrawData.lineVertical!! + 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandDown() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineX < pointResolution.x) {
                            it.vehicleGroundLineX++
                            tvVertical.text = it.vehicleGroundLineX.toString()
                            if (null != bsdDrawData.lineVertical) {
                                bsdDrawData.lineVertical = bsdDrawData.lineVertical!! + 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandUp() {}

        })
        // Up and Down work like Left and Right, but on vehicleGroundLineY with bounds 0 and 1080.
        btnHorizontalUp.setLongClickListener(object : LongClickButton.LongClickListener {
            override fun onPress() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineY > 0) {
                            it.vehicleGroundLineY--
                            tvHorizontal.text = it.vehicleGroundLineY.toString()
                            if (null != bsdDrawData.lineHorizontal) {
                                bsdDrawData.lineHorizontal = bsdDrawData.lineHorizontal!! - 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandDown() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineY > 0) {
                            it.vehicleGroundLineY--
                            tvHorizontal.text = it.vehicleGroundLineY.toString()
                            if (null != bsdDrawData.lineHorizontal) {
                                bsdDrawData.lineHorizontal = bsdDrawData.lineHorizontal!! - 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandUp() {}

        })
        btnHorizontalDown.setLongClickListener(object : LongClickButton.LongClickListener {
            override fun onPress() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineY < pointResolution.y) {
                            it.vehicleGroundLineY++
                            tvHorizontal.text = it.vehicleGroundLineY.toString()
                            if (null != bsdDrawData.lineHorizontal) {
                                bsdDrawData.lineHorizontal = bsdDrawData.lineHorizontal!! + 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandDown() {
                selectBsdData.also {
                    if (null != it) {
                        if (it.vehicleGroundLineY < pointResolution.y) {
                            it.vehicleGroundLineY++
                            tvHorizontal.text = it.vehicleGroundLineY.toString()
                            if (null != bsdDrawData.lineHorizontal) {
                                bsdDrawData.lineHorizontal = bsdDrawData.lineHorizontal!! + 1
                                touchPointView.postInvalidate()
                            }
                        }
                    }
                }
            }

            override fun onHandUp() {}

        })
        // Parses the field on each change. Empty or non-numeric text such as "" or "12a" fails
        // toInt and shows a toast, while vehicleLen keeps its last value. The inner catch swallows
        // a failure of the toast itself, such as requireContext throwing IllegalStateException
        // when the fragment is detached.
        etCarLength.addTextChangedListener(FPTextWatcher {
            selectBsdData.also {
                if (null != it) {
                    try {
                        val carLength = etCarLength.text.toString().toInt()
                        if (carLength != it.vehicleLen) {
                            it.vehicleLen = carLength
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        try {
                            showToast(requireContext(), getString(R.string.input_car_length_error))
                        } catch (e2: Exception) {
                        }
                    }
                }
            }
        })
        // Indices 0 to 9 match those used with getDrawPoint in refreshNumericalValue. 0 to 5 are
        // the top and bottom of the three levels, 6 and 7 the vertical line, and 8 and 9 the extra
        // first-level line.
        setupPointButtons(0, btnFirstLevelTopLeft, btnFirstLevelTopRight, btnFirstLevelTopUp, btnFirstLevelTopDown)
        setupPointButtons(1, btnFirstLevelBottomLeft, btnFirstLevelBottomRight, btnFirstLevelBottomUp, btnFirstLevelBottomDown)
        setupPointButtons(2, btnSecondLevelTopLeft, btnSecondLevelTopRight, btnSecondLevelTopUp, btnSecondLevelTopDown)
        setupPointButtons(3, btnSecondLevelBottomLeft, btnSecondLevelBottomRight, btnSecondLevelBottomUp, btnSecondLevelBottomDown)
        setupPointButtons(4, btnThirdLevelTopLeft, btnThirdLevelTopRight, btnThirdLevelTopUp, btnThirdLevelTopDown)
        setupPointButtons(5, btnThirdLevelBottomLeft, btnThirdLevelBottomRight, btnThirdLevelBottomUp, btnThirdLevelBottomDown)
        setupPointButtons(6, btnVerticalTopLeft, btnVerticalTopRight, btnVerticalTopUp, btnVerticalTopDown)
        setupPointButtons(7, btnVerticalBottomLeft, btnVerticalBottomRight, btnVerticalBottomUp, btnVerticalBottomDown)
        setupPointButtons(8, btnLine1LeftTopLeft, btnLine1LeftTopRight, btnLine1LeftTopUp, btnLine1LeftTopDown)
        setupPointButtons(9, btnLine1LeftBottomLeft, btnLine1LeftBottomRight, btnLine1LeftBottomUp, btnLine1LeftBottomDown)
    }

    /**
     * The !! throws NullPointerException if the presenter is missing or returns null.
     */
    private fun getDefaultBsdData(setupPosition: Int): BsdCalibrationData {
        return mPresenter?.getDefaultBsdData(setupPosition)!!
    }

    // The four listeners share one point holder: a press reloads the point from bsdDrawData and
    // every step refreshes the text rows and selectBsdData.
    private fun setupPointButtons(type: Int, btnLeft: LongClickButton, btnRight: LongClickButton, btnUp: LongClickButton, btnDown: LongClickButton) {
        val point = Ref.ObjectRef<Point>()
        btnLeft.setLongClickListener(PointLeftListener(point, this, type))
        btnRight.setLongClickListener(PointRightListener(point, this, type))
        btnUp.setLongClickListener(PointUpListener(point, this, type))
        btnDown.setLongClickListener(PointDownListener(point, this, type))
    }

    /**
     * Relabels rows and hides controls by position id. Ids 4 and 5 use left/right point labels
     * with different line titles. Ids 9 and 10 keep left/right labels and hide the vertical-line
     * rows and every up/down button. Any other id uses top/bottom labels. The other branches only
     * set texts and leave visibility set by the 9/10 branch as it is.
     */
    private fun changeDescription(position: Int) {
        when (position) {
            4 -> {
                tvVerticalLine.text = getString(R.string.bsd_horizontal_line_setting)
                tvTopFirstLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomFirstLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopSecondLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomSecondLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopThirdLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomThirdLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopLine1.text = getString(R.string.bsd_alarm_left_point)
                tvBottomLine1.text = getString(R.string.bsd_alarm_right_point)
            }
            5 -> {
                tvVerticalLine.text = getString(R.string.bsd_rear_horizontal_line_setting)
                tvTopFirstLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomFirstLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopSecondLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomSecondLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopThirdLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomThirdLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopLine1.text = getString(R.string.bsd_alarm_left_point)
                tvBottomLine1.text = getString(R.string.bsd_alarm_right_point)
            }
            9, 10 -> {
                tvTopFirstLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomFirstLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopSecondLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomSecondLevel.text = getString(R.string.bsd_alarm_right_point)
                tvTopThirdLevel.text = getString(R.string.bsd_alarm_left_point)
                tvBottomThirdLevel.text = getString(R.string.bsd_alarm_right_point)
                llVerticalTitle.visibility = View.GONE
                llVerticalLine.visibility = View.GONE
                btnFirstLevelTopUp.visibility = View.GONE
                btnFirstLevelTopDown.visibility = View.GONE
                btnFirstLevelBottomUp.visibility = View.GONE
                btnFirstLevelBottomDown.visibility = View.GONE
                btnSecondLevelTopUp.visibility = View.GONE
                btnSecondLevelTopDown.visibility = View.GONE
                btnSecondLevelBottomUp.visibility = View.GONE
                btnSecondLevelBottomDown.visibility = View.GONE
                btnThirdLevelTopUp.visibility = View.GONE
                btnThirdLevelTopDown.visibility = View.GONE
                btnThirdLevelBottomUp.visibility = View.GONE
                btnThirdLevelBottomDown.visibility = View.GONE
            }
            else -> {
                tvVerticalLine.text = getString(R.string.bsd_vertical_line_setting)
                tvTopFirstLevel.text = getString(R.string.bsd_alarm_top_point)
                tvBottomFirstLevel.text = getString(R.string.bsd_alarm_bottom_point)
                tvTopSecondLevel.text = getString(R.string.bsd_alarm_top_point)
                tvBottomSecondLevel.text = getString(R.string.bsd_alarm_bottom_point)
                tvTopThirdLevel.text = getString(R.string.bsd_alarm_top_point)
                tvBottomThirdLevel.text = getString(R.string.bsd_alarm_bottom_point)
                tvTopLine1.text = getString(R.string.bsd_alarm_top_point)
                tvBottomLine1.text = getString(R.string.bsd_alarm_bottom_point)
            }
        }
    }

    /**
     * Builds the outgoing data from the text rows, not the overlay. Mode 1 sends a new record
     * holding only devId, setupPosition and the two vertical points. Other modes validate the
     * points and then send selectBsdData itself.
     */
    internal fun sendBsdParamChange() {
        showLoadingDialog(requireContext())
        selectBsdData.also {
            if (null != it) {
                if (it.mode == 1) {
                    // If either vertical row fails to parse, the dialog is closed and nothing is
                    // sent.
                    val pointVertical0 = mPresenter?.getPointFromText(tvVerticalTop)
                    val pointVertical1 = mPresenter?.getPointFromText(tvVerticalBottom)
                    if (pointVertical0 != null && pointVertical1 != null) {
                        mPresenter?.setBsdCalibrationParams(BsdCalibrationParams(listOf(BsdCalibrationData(
                            devId = defaultCameraId,
                            setupPosition = it.setupPosition,
                            verticalTopX0 = pointVertical0.x,
                            verticalTopY0 = pointVertical0.y,
                            verticalBottomX0 = pointVertical1.x,
                            verticalBottomY0 = pointVertical1.y))))
                    } else {
                        hideLoadingDialog()
                    }
                } else {
                    var point0: Point? = null
                    var point1: Point? = null
                    var point2: Point? = null
                    var point3: Point? = null
                    var point4: Point? = null
                    var point5: Point? = null
                    // Ground line text that does not parse becomes -1, so "abc" and "-1" both give
                    // -1.
                    it.vehicleGroundLineX = try {
                        tvVertical.text.toString().toInt()
                    } catch (e: NumberFormatException) {
                        -1
                    }
                    it.vehicleGroundLineY = try {
                        tvHorizontal.text.toString().toInt()
                    } catch (e: NumberFormatException) {
                        -1
                    }
                    // Without the extra line row, the first entry of each list is the ground-line
                    // point itself, for example (-1,-1) when both lines are unset.
                    var line1Left0 = Point(it.vehicleGroundLineX, it.vehicleGroundLineY)
                    var line1Left1 = Point(it.vehicleGroundLineX, it.vehicleGroundLineY)
                    if (llLine1Left.visibility == View.VISIBLE) {
                        line1Left0 = mPresenter?.getPointFromText(tvLine1LeftTop) ?: line1Left0
                        line1Left1 = mPresenter?.getPointFromText(tvLine1LeftBottom) ?: line1Left1
                    }
                    point0 = mPresenter?.getPointFromText(tvFirstLevelTop)
                    point1 = mPresenter?.getPointFromText(tvFirstLevelBottom)
                    point2 = mPresenter?.getPointFromText(tvSecondLevelTop)
                    point3 = mPresenter?.getPointFromText(tvSecondLevelBottom)
                    // Third-level points are read only after the first two levels parse.
                    // Calibration mode 1 drops them, leaving three points per list. Otherwise both
                    // must parse or the dialog closes and nothing is sent, and each list holds
                    // four.
                    if (point0 != null && point1 != null && point2 != null && point3 != null) {
                        point4 = mPresenter?.getPointFromText(tvThirdLevelTop)
                        point5 = mPresenter?.getPointFromText(tvThirdLevelBottom)
                        if (it.calibrationMode == 1) {
                            point4 = null
                            point5 = null
                        } else {
                            if (point4 == null || point5 == null) {
                                hideLoadingDialog()
                                return
                            }
                        }
                        // pointsList0 collects the top or left point of each line and pointsList1
                        // the bottom or right one, in level order.
                        val pointsList0 = arrayListOf(line1Left0, point0, point2)
                        if (null != point4) {
                            pointsList0.add(point4)
                        }
                        val pointsList1 = arrayListOf(line1Left1, point1, point3)
                        if (null != point5) {
                            pointsList1.add(point5)
                        }
                        val modeSelect = cameraPositionList?.get(spMode.selectedItemPosition)?.id ?: 0
                        // both sides must give the same non-zero result to be valid
                        if (mPresenter?.checkPointValidate(pointsList0, modeSelect) == mPresenter?.checkPointValidate(pointsList1, modeSelect) &&
                            mPresenter?.checkPointValidate(pointsList0, modeSelect) != 0) {
                            // Mirror and rotation are read again from their spinners only when
                            // their rows are shown, using the same mapping as the spinner
                            // listeners.
                            if (llMirror.visibility == View.VISIBLE) {
                                when (spMirror.selectedItemPosition) {
                                    1 -> {
                                        if (it.h_mirror == null || it.h_mirror != 1) {
                                            it.h_mirror = 1
                                            it.v_mirror = 0
                                        }
                                    }
                                    2 -> {
                                        if (it.v_mirror == null || it.v_mirror != 1) {
                                            it.h_mirror = 0
                                            it.v_mirror = 1
                                        }
                                    }
                                    else -> {
                                        if (it.v_mirror != 0 || it.h_mirror != 0) {
                                            it.h_mirror = 0
                                            it.v_mirror = 0
                                        }
                                    }
                                }
                            }
                            if (llRotation.visibility == View.VISIBLE) {
                                rotationInfoList?.get(spRotation.selectedItemPosition)?.id.also { rotationId ->
                                    if (it.mirror != rotationId) {
                                        it.mirror = rotationId
                                    }
                                }
                            }
                            // Sends the edited record itself. bsdParams receives its values only
                            // when onSetBsdCalibrationResult reports success.
                            mPresenter?.setBsdCalibrationParams(BsdCalibrationParams(listOf(it)))
                        } else {
                            // A failed check only shows a toast, and the record is not sent.
                            showToast(context, getString(R.string.bsd_calibrate_line_error))
                        }
                    }
                }
            }
        }
    }
}
