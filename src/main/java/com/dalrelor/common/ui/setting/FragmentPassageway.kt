/*
 * Runs a lane calibration screen over a live camera view, and also shows an ADAS alarm list and a
 * speed setting dialog. Lane endpoints come from the presenter through onGetPassagewayData, which
 * fills calibrationParams and lastCalibrationData, then rebuilds the two drawn lines and the
 * four-row point list. Dragging a line or editing a row changes calibrationParams in place.
 * Finished edits are checked by the presenter's checkValidate: a valid set is sent with
 * setPassagewayParams, and an invalid set is replaced by lastCalibrationData. HeartbeatManager
 * pushes speed and alarms to this fragment while it is registered, and lazyInitData must run first
 * because it sets up the lateinit canvas and adapters.
 */
package com.dalrelor.common.ui.setting

import android.graphics.Point
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmAdapter
import com.dalrelor.common.adapter.PointSettingAdapter
import com.dalrelor.common.bean.AlarmData
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.PointParseData
import com.dalrelor.common.bean.SpeedData
import com.dalrelor.common.bean.VehicleAisleParams
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.contract.FragmentPassagewayContract
import com.dalrelor.common.mvp.presenterImpl.FragmentPassagewayPresenterImpl
import com.dalrelor.common.util.hideLoadingDialog
import com.dalrelor.common.util.showLoadingDialog
import com.dalrelor.common.util.showToast
import com.dalrelor.common.widget.DrawLineData
import com.dalrelor.common.widget.ToastDialog
import com.dalrelor.drawlineview.DrawData
import com.dalrelor.drawlineview.TouchPointCanvasView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_passageway.view.*
import kotlinx.android.synthetic.main.holder_setting_speed.view.*
// tvSpeed exists in both layouts; both resolve to the same id lookup
import kotlinx.android.synthetic.main.holder_setting_speed.view.tvSpeed

class FragmentPassageway : FragmentPassagewayContract.FragmentPassagewayView() ,HeartbeatManager.HeartbeatListener,
    HeartbeatManager.AlarmListener {
	private val TAG = "FragmentPassageway"
	/**
	 * Replaced by a new object on each setupDrawlineView call; onUserVisible hides the current
	 * pair until fresh parameters arrive.
	 */
	@JvmField internal var leftLine: DrawLineData? = null
	@JvmField internal var rightLine: DrawLineData? = null
	private var videoInfoData: VideoInfoData? = null
	/**
	 * Backs AlarmAdapter directly, so mutating this list and calling notifyDataSetChanged is how
	 * alarms reach the screen; the newest entries are kept at index 0.
	 */
	private val alarmList: MutableList<AlarmData> = ArrayList()
	private lateinit var alarmAdapter: AlarmAdapter
	private lateinit var pointAdapter: PointSettingAdapter
	/**
	 * Filled by onHeartbeat and onGetSpeed; the speed dialog edits a copy of it, not this object.
	 */
	private var speedData: SpeedData = SpeedData(0, 0)
	private val maxSpeed = 200
	/**
	 * changeVideoSize looks the camera up by this name first and falls back to
	 * defaultAdasCameraId.
	 */
	private val adasCameraName = "VIN3"
	private val defaultAdasCameraId = 5
	/**
	 * Working endpoint set, written field by field from both the canvas callback and the point
	 * list callback.
	 */
	private var calibrationParams: VehicleAisleParams = VehicleAisleParams()
	/**
	 * Handed to onGetPassagewayData to redraw the screen whenever a finished edit fails
	 * checkValidate.
	 */
	private var lastCalibrationData: VehicleAisleParams = VehicleAisleParams()
	override fun requestNetworkStart() {
		showLoadingDialog(requireContext())
	}

	/**
	 * An empty message hides the loading dialog, while a non-empty one only shows a toast;
	 * requestNetworkError below follows the same rule.
	 */
	override fun requestNetworkSuccess(msg: String) {
		if (msg.isNotEmpty()){
			showToast(context, msg)
		}else{
			hideLoadingDialog()
		}
	}

	override fun requestNetworkError(msg: String) {
		if (msg.isNotEmpty()){
			showToast(context, msg)
		}else{
			hideLoadingDialog()
		}
	}


	/**
	 * Starts heartbeats and asks the presenter for parameters and speed, then waits 200 ms before
	 * resizing and starting the video.
	 */
	override fun onUserVisible() {
		HeartbeatManager.start()
		mPresenter?.getPassagewayParams()
		mPresenter?.getSpeed()

		// Lines stay hidden until getPassagewayParams returns and onGetPassagewayData rebuilds
		// them with show set to true.
		leftLine?.show = false
		rightLine?.show = false
		touchPointCanvasView.postInvalidate()
		requireView().myVideoView?.postDelayed({
			changeVideoSize()
			requireView().myVideoView?.startVideo {
				Log.d(TAG, "$TAG startVideo: $it")
			}
		}, 200)
	}

	override fun onUserInvisible() {
		HeartbeatManager.stop()
		requireView().myVideoView?.stopVideo()
	}

	override fun initInjector(): FragmentPassagewayContract.FragmentPassagewayPresenter {
		return FragmentPassagewayPresenterImpl()
	}

	override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
		return inflater!!.inflate(R.layout.fragment_passageway, container, false)
	}

	/**
	 * Unregisters both heartbeat listeners and stops the video before releasing it.
	 */
	override fun onDestroy() {
		super.onDestroy()

		HeartbeatManager.removeHeartbeatListener(this)
		HeartbeatManager.removeAlarmListener(this)
		view?.myVideoView?.stopVideo()
		view?.myVideoView?.releaseVideo()
	}

	/**
	 * Call order matters here: initRecyclerView sets alarmAdapter before the alarm listener is
	 * added, and initDrawLineCanvasView sets touchPointCanvasView before initVideo and
	 * onUserVisible use it.
	 */
	override fun lazyInitData() {
		Log.d(TAG, "$TAG lazyInitData")

		requireView().rlCalibrate.visibility = View.GONE
		requireView().tabAdas.addTab(
			requireView().tabAdas.newTab() .setText(getString(R.string.tab_title_setting)))
		requireView().tabAdas.addTab(
			requireView().tabAdas.newTab() .setText(getString(R.string.tab_title_alarm)))

		requireView().llAdas.visibility = View.VISIBLE
		// Tab position 1 shows the alarm list; any other position, or a null tab, shows the
		// settings panel.
		requireView().tabAdas.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab?)
			{
				if (tab == null || tab.position != 1)
				{
					requireView().llAdas.visibility = View.VISIBLE
					requireView().llAlarm.visibility = View.GONE
				}
				else
				{
					requireView().llAdas.visibility = View.GONE
					requireView().llAlarm.visibility = View.VISIBLE
				}
			}

			override fun onTabUnselected(tab: TabLayout.Tab?)
			{

			}

			override fun onTabReselected(tab: TabLayout.Tab?)
			{

			}
		})

		requireView().tvSpeed.setOnClickListener {
			showSpeedSettingDialog()
		}

		initRecyclerView()
		HeartbeatManager.addHeartbeatListener(this)
		HeartbeatManager.addAlarmListener(this)
		// This lookup may return null; changeVideoSize tries again by name and then by id.
		videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)

		initDrawLineCanvasView()
		initVideo()

		onUserVisible()
	}

	private fun testData()
	{
		val data = VehicleAisleParams(100,100,100,500,300,100,300,500)
		onGetPassagewayData(data)
	}


	/**
	 * Assigned only in initDrawLineCanvasView; any access before that throws
	 * UninitializedPropertyAccessException.
	 */
	internal lateinit var touchPointCanvasView: TouchPointCanvasView

	private fun initDrawLineCanvasView() {
		requireView().myVideoView?.setTouchPointViewVisible(true)
		touchPointCanvasView = requireView().myVideoView.touchPointCanvasView
		touchPointCanvasView.setTouchable(true)

		touchPointCanvasView.setOnDrawListener(object : TouchPointCanvasView.OnDrawListener {
			// Copies the dragged line's endpoints into calibrationParams by tag; any other tag
			// leaves them unchanged. While the drag is still going only the point list is
			// refreshed, and validation and saving happen only when finish is true.
			override fun onDrawPoint(line: DrawData, finish: Boolean) {

				val params = calibrationParams
				when (line.tag) {
					"leftLine" -> {
						// The tags set in setupDrawlineView mark DrawLineData objects, so this
						// cast relies on that pairing.
						val data = line as DrawLineData
						params.leftTopX = data.topPoint.x
						params.leftTopY = data.topPoint.y
						params.leftBottomX = data.bottomPoint.x
						params.leftBottomY = data.bottomPoint.y
					}

					"rightLine" -> {
						val data = line as DrawLineData
						params.rightTopX = data.topPoint.x
						params.rightTopY = data.topPoint.y
						params.rightBottomX = data.bottomPoint.x
						params.rightBottomY = data.bottomPoint.y
					}
				}

				val leftTopPoint = Point(params.leftTopX,params.leftTopY)
				val leftBottomPoint = Point(params.leftBottomX,params.leftBottomY)
				val rightTopPoint = Point(params.rightTopX,params.rightTopY)
				val rightBottomPoint = Point(params.rightBottomX,params.rightBottomY)

				if (finish)
				{
					if (mPresenter?.checkValidate(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint) == true)
					{
						lastCalibrationData.copy(params)
						setupPointAdapter(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint)
						mPresenter?.setPassagewayParams(params)
					}
					else
					{
						// Rebuilds both lines and the point list from the fallback set, which also
						// resets calibrationParams from it.
						onGetPassagewayData(lastCalibrationData)
						showToast(context, getString(R.string.calibrate_error))
					}

				}
				else
				{
					setupPointAdapter(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint)
				}
			}
		})
	}

	private fun initVideo() {
		changeVideoSize()
		requireView().myVideoView?.setShowPlayerController(false)
		requireView().myVideoView?.autoStartVideo()
	}

	/**
	 * Camera lookup order is name, then default id. Resizing happens only when a resolution is
	 * known. The canvas is given a fixed 1920x1080 resolution, which matches the point bounds in
	 * setupPointAdapter, and is then fitted to the camera's own size.
	 */
	private fun changeVideoSize() {
		if (videoInfoData == null) {
			videoInfoData = HeartbeatManager.getVideoInfoByName(adasCameraName)
		}
		if (videoInfoData == null) {
			videoInfoData = HeartbeatManager.getVideoInfoById(defaultAdasCameraId)
		}
		if (videoInfoData != null) {
			requireView().myVideoView?.setCameraId(videoInfoData!!.id)
			val resolution = videoInfoData?.let {
				HeartbeatManager.getResolution(
					it.id
				)
			}
			if (resolution != null) {
				requireView().myVideoView?.changeSize(resolution.width, resolution.hight)
				touchPointCanvasView.setResolution(1920, 1080)
				touchPointCanvasView.adjustSize(resolution.width, resolution.hight)
			}
		}
	}

	private fun initRecyclerView() {

		requireView().rlvAdas.apply {
			layoutManager = LinearLayoutManager(context)
			val adapter = PointSettingAdapter(emptyList())
			adapter.setEnableLoadMore(false)
			// Row edits follow the same flow as the canvas. An unknown fieldName leaves the params
			// unchanged. A manual change only redraws the lines, while a non-manual one is
			// validated, then sent or reverted.
			adapter.setOnPointSettingListener { item, isManual ->

				val params = calibrationParams
				when (item.fieldName) {
					"leftTop" -> {
						params.leftTopX = item.value.x
						params.leftTopY = item.value.y
					}

					"leftBottom" -> {
						params.leftBottomX = item.value.x
						params.leftBottomY = item.value.y
					}

					"rightTop" -> {
						params.rightTopX = item.value.x
						params.rightTopY = item.value.y
					}

					"rightBottom" -> {
						params.rightBottomX = item.value.x
						params.rightBottomY = item.value.y
					}
				}

				val leftTopPoint = Point(params.leftTopX,params.leftTopY)
				val leftBottomPoint = Point(params.leftBottomX,params.leftBottomY)
				val rightTopPoint = Point(params.rightTopX,params.rightTopY)
				val rightBottomPoint = Point(params.rightBottomX,params.rightBottomY)

				if (!isManual)
				{
					if (mPresenter?.checkValidate(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint) == true)
					{
						lastCalibrationData.copy(params)
						setupDrawlineView(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint)
						mPresenter?.setPassagewayParams(params)
					}
					else
					{
						onGetPassagewayData(lastCalibrationData)
						showToast(context, getString(R.string.calibrate_error))
					}
				}
				else
				{
					setupDrawlineView(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint)
				}
			}
			pointAdapter = adapter
			this.adapter = pointAdapter
		}
		requireView().rlvAlarm.apply {
			layoutManager = LinearLayoutManager(context)
			// The adapter is given alarmList itself, so onAlarm's changes show after
			// notifyDataSetChanged.
			val adapter = AlarmAdapter(alarmList)
			adapter.setEnableLoadMore(false)
			alarmAdapter = adapter
			this.adapter = alarmAdapter
		}
	}


	/**
	 * Null heartbeat fields become 0. speedData is updated even while hidden, so the dialog opens
	 * with the latest values; the label is set only while visible, e.g. speed 60 shows the speed
	 * string followed by "60km/h".
	 */
	override fun onHeartbeat(data: HeartbeatData) {
		speedData.speedMode = data.speedMode?:0
		speedData.speed = data.speed?:0

		if (isVisibleToUser)
		{
			requireView().tvSpeed.text = getString(R.string.speed) + speedData.speed + "km/h"
		}
	}

	override fun onGetSpeed(data: SpeedData?)
	{
		// A null response is ignored and the current speedData is kept.
		if (data != null)
		{
			speedData.speedMode = data.speedMode
			speedData.speed = data.speed
			if (isVisibleToUser)
			{
				requireView().tvSpeed.text = getString(R.string.speed) + data.speed + "km/h"
			}
		}
	}

	/**
	 * Adds only alarms not already present (by equals) that pass isAdasAlarm, inserting each at
	 * index 0. A batch [A, B] therefore ends up as [B, A, ...older]. The adapter is notified even
	 * when nothing was added or the list is null.
	 */
	override fun onAlarm(list: AlarmList?) {
		val alarmInfo = list?.alarmInfo
		if (alarmInfo != null) {
			for (data in alarmInfo) {
				if (!alarmList.contains(data) && data.isAdasAlarm()) {
					alarmList.add(0, data)
				}
			}
		}
		alarmAdapter.notifyDataSetChanged()
	}

	/**
	 * Sets both the working and the fallback parameters from data, then redraws the lines and
	 * refills the point list from data's coordinates.
	 */
	override fun onGetPassagewayData(data: VehicleAisleParams)
	{
		calibrationParams.copy(data)
		lastCalibrationData.copy(data)
		val leftTopPoint = Point(data.leftTopX,data.leftTopY)
		val leftBottomPoint = Point(data.leftBottomX,data.leftBottomY)
		val rightTopPoint = Point(data.rightTopX,data.rightTopY)
		val rightBottomPoint = Point(data.rightBottomX,data.rightBottomY)
		setupDrawlineView(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint)
		setupPointAdapter(leftTopPoint,leftBottomPoint,rightTopPoint,rightBottomPoint)
	}

	private fun setupPointAdapter(leftTopPoint:Point,leftBottomPoint:Point,rightTopPoint:Point,rightBottomPoint:Point)
	{
		// The fieldName values must match the branches in initRecyclerView's listener; each point
		// is bounded from (0,0) to (1920,1080).
		val datas = listOf(
			PointParseData(
				"leftTop",
				getString(R.string.left_top_point),
				leftTopPoint,
				Point(0,0),
				Point(1920,1080)
			),

			PointParseData(
				"leftBottom",
				getString(R.string.left_bottom_point),
				leftBottomPoint,
				Point(0,0),
				Point(1920,1080)
			),

			PointParseData(
				"rightTop",
				getString(R.string.right_top_point),
				rightTopPoint,
				Point(0,0),
				Point(1920,1080)
			),

			PointParseData(
				"rightBottom",
				getString(R.string.right_bottom_point),
				rightBottomPoint,
				Point(0,0),
				Point(1920,1080)
			)
		)
		pointAdapter.setNewData(datas)
	}

	private fun setupDrawlineView(leftTopPoint:Point,leftBottomPoint:Point,rightTopPoint:Point,rightBottomPoint:Point)
	{
		// The tags must match the branches in onDrawPoint for drags to update calibrationParams.
		leftLine = DrawLineData("leftLine", leftTopPoint, leftBottomPoint, -0xffff01, true)
		rightLine = DrawLineData("rightLine", rightTopPoint, rightBottomPoint, -0xffff01, true)
		touchPointCanvasView.addData(leftLine!!)
		touchPointCanvasView.addData(rightLine!!)
		touchPointCanvasView.postInvalidate()
	}

	private fun showSpeedSettingDialog()
	{
		val dialog = ToastDialog(requireContext())
		// Edits go to this copy, so Cancel leaves speedData untouched; speedData changes only when
		// the presenter or a heartbeat reports a new speed.
		val data = SpeedData(speedData.speed,speedData.speedMode)
		dialog.setTitle(getString(R.string.speed_setting))
		val view: View =
			LayoutInflater.from(dialog.context).inflate(R.layout.holder_setting_speed, null)
		// This tvSpeed belongs to the inflated dialog layout, not to the fragment's view.
		view.tvSpeed.text = data.speed.toString()

		// A mode other than 0, 1 or 2 leaves no option checked.
		when (data.speedMode)
		{
			0 -> view.rbCustomSpeed.isChecked = true
			1 -> view.rbTest80.isChecked = true
			2 -> view.rbTestGps.isChecked = true
		}

		view.btnSpeedUp.setOnClickListener {
			// Reads back the number this dialog wrote and keeps the speed within 0..maxSpeed: at
			// 200, Up does nothing, and at 0, Down does nothing.
			val speed = view.tvSpeed.text.toString().toInt()

			if (speed < maxSpeed)
			{
				view.tvSpeed.text = (speed + 1).toString()
				data.speed = speed + 1
			}
		}

		view.btnSpeedDown.setOnClickListener {
			val speed = view.tvSpeed.text.toString().toInt()
			if (speed > 0)
			{
				view.tvSpeed.text = (speed - 1).toString()
				data.speed = speed - 1
			}
		}

		 // The three buttons are kept exclusive by hand: checking one unchecks the other two and
		 // sets the mode (80 test = 1, GPS = 2, custom = 0), matching the when block above.
		 view.rbTest80.setOnCheckedChangeListener { _, isChecked ->
			if (isChecked)
			{
				view.rbCustomSpeed.isChecked = false
				view.rbTestGps.isChecked = false
				data.speedMode = 1
			}
		}

		view.rbTestGps.setOnCheckedChangeListener { _, isChecked ->
			if (isChecked)
			{
				view.rbCustomSpeed.isChecked = false
				view.rbTest80.isChecked = false
				data.speedMode = 2
			}
		}

		view.rbCustomSpeed.setOnCheckedChangeListener { _, isChecked ->
			if (isChecked)
			{
				view.rbTestGps.isChecked = false
				view.rbTest80.isChecked = false
				data.speedMode = 0
			}
		}

		dialog.setMainView(view)
		dialog.setNegativeButton(getString(R.string.cancel)) {
			dialog.dismiss()
		}

		// Closes the dialog, then sends the edited copy to the presenter.
		dialog.setPositiveButton(getString(R.string.confirm)) {
			dialog.dismiss()
			mPresenter?.setSpeed(data)
		}
		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
	}
}
