package com.dalrelor.common.manager

import android.util.Log
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.BaseInfoData
import com.dalrelor.common.bean.DisplayInfo
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.HeartbeatParams
import com.dalrelor.common.bean.ResolutionMapData
import com.dalrelor.common.bean.StreamData
import com.dalrelor.common.bean.VideoInfoData
import com.dalrelor.common.network.RetrofitHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Polls devStatus.do while started and keeps what the app knows of the connected device: the last
 * heartbeat, the base info, the display switches, the stream list, the resolution map and the
 * cameras. Device calls run on Schedulers.io(); listeners and callbacks run on the main thread.
 */
object HeartbeatManager {
    private const val TAG = "HeartbeatManager"

    /** Poll period (ms). */
    var periodMs = 2000L

    /** How long one heartbeat may take before it counts as missed (ms). */
    var timeoutMs = 1500L

    /** Missed heartbeats in a row after which the DisconnectListener is called. */
    var maxMisses = 3

    interface HeartbeatListener {
        fun onHeartbeat(data: HeartbeatData)
    }

    interface AlarmListener {
        fun onAlarm(list: AlarmList?)
    }

    interface DisconnectListener {
        fun onDisconnect()
    }

    private val heartbeatListeners = CopyOnWriteArrayList<HeartbeatListener>()
    private val alarmListeners = CopyOnWriteArrayList<AlarmListener>()
    private var disconnectListener: DisconnectListener? = null

    private var pollDisposable: Disposable? = null
    private var misses = 0
    private var disconnected = false

    private var heartbeatData: HeartbeatData? = null
    private var deviceInfo: BaseInfoData? = null
    private var resolutionMap: List<ResolutionMapData>? = null
    private var videoList: List<VideoInfoData>? = null

    var displayInfo: DisplayInfo? = null
        @JvmName("displayInfo") get
        private set

    var streamList: List<StreamData>? = null
        @JvmName("streamList") get
        private set

    private class Beat(val data: HeartbeatData?, val error: Throwable?)

    /** Starts polling; does nothing while polling already runs. */
    fun start() {
        if (pollDisposable?.isDisposed == false) return
        misses = 0
        // Lists that failed to load when the device connected are loaded again.
        if (videoList == null) queryVideoList()
        if (streamList == null) getMainStream()
        if (resolutionMap == null) queryResolutionMap()
        pollDisposable = Observable.interval(0, periodMs, TimeUnit.MILLISECONDS, Schedulers.io())
            .concatMap {
                RetrofitHelper.api.heartbeat(HeartbeatParams(System.currentTimeMillis()))
                    .subscribeOn(Schedulers.io())
                    .timeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .map { Beat(it, null) }
                    .onErrorReturn { Beat(null, it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ beat ->
                if (beat.data != null) onBeat(beat.data) else onMiss(beat.error)
            }, {
                Log.e(TAG, "heartbeat stopped", it)
            })
    }

    fun stop() {
        pollDisposable?.dispose()
        pollDisposable = null
    }

    /** Stops polling and forgets the listeners and the last heartbeat. */
    fun release() {
        stop()
        heartbeatListeners.clear()
        alarmListeners.clear()
        disconnectListener = null
        heartbeatData = null
        misses = 0
        disconnected = false
    }

    private fun onBeat(data: HeartbeatData) {
        misses = 0
        disconnected = false
        heartbeatData = data
        heartbeatListeners.forEach { it.onHeartbeat(data) }
        if (data.isAlarm == 1 && alarmListeners.isNotEmpty()) {
            queryAlarm()
        }
    }

    private fun onMiss(error: Throwable?) {
        misses++
        Log.w(TAG, "heartbeat missed ($misses): $error")
        if (misses >= maxMisses && !disconnected) {
            disconnected = true
            disconnectListener?.onDisconnect()
        }
    }

    private fun queryAlarm() {
        RetrofitHelper.api.getAlarm()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                alarmListeners.forEach { it.onAlarm(list) }
            }, {
                Log.e(TAG, "alarmInfo.do", it)
            })
    }

    fun getHeartbeatData(): HeartbeatData? = heartbeatData

    fun addHeartbeatListener(listener: HeartbeatListener) {
        if (!heartbeatListeners.contains(listener)) heartbeatListeners.add(listener)
    }

    fun removeHeartbeatListener(listener: HeartbeatListener) {
        heartbeatListeners.remove(listener)
    }

    fun addAlarmListener(listener: AlarmListener) {
        if (!alarmListeners.contains(listener)) alarmListeners.add(listener)
    }

    fun removeAlarmListener(listener: AlarmListener) {
        alarmListeners.remove(listener)
    }

    /** Called once after [maxMisses] missed heartbeats in a row; null unregisters. */
    fun setDisconnectListener(listener: DisconnectListener?) {
        disconnectListener = listener
    }

    fun setDeviceInfo(data: BaseInfoData) {
        deviceInfo = data
    }

    fun getDeviceInfo(): BaseInfoData? = deviceInfo

    fun getDisplayInfo(): DisplayInfo? = displayInfo

    /**
     * Loads the display switches (displaySwitch.do) and hands them to the callback. This is the
     * call made when the device connects, so it also loads the cameras, streams and resolutions.
     */
    fun queryDisplayInfo(callback: ((DisplayInfo) -> Unit)? = null) {
        RetrofitHelper.api.getDisplaySwitch()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                displayInfo = it
                callback?.invoke(it)
            }, {
                Log.e(TAG, "displaySwitch.do", it)
            })
        queryVideoList()
        getMainStream()
        queryResolutionMap()
    }

    fun getStreamList(): List<StreamData>? = streamList

    /** Refreshes the stream list (mainStream.do). */
    fun getMainStream() {
        RetrofitHelper.api.getMainStream()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                streamList = it.stream
            }, {
                Log.e(TAG, "mainStream.do", it)
            })
    }

    fun getResolutionMap(): List<ResolutionMapData>? = resolutionMap

    fun queryResolutionMap() {
        RetrofitHelper.api.resolutionMap()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                resolutionMap = it.resolutionMap
            }, {
                Log.e(TAG, "resolutionMap.do", it)
            })
    }

    /** The size of the camera's main stream, or null while the stream or its resolution is unknown. */
    fun getResolution(cameraId: Int): ResolutionMapData? {
        val stream = streamList?.firstOrNull { it.ID == cameraId } ?: return null
        return resolutionMap?.firstOrNull { it.resolution == stream.resolution }
    }

    private fun queryVideoList() {
        RetrofitHelper.api.getVideoList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                videoList = it.list
            }, {
                Log.e(TAG, "videoList.do", it)
            })
    }

    fun getVideoInfoByName(name: String): VideoInfoData? = videoList?.firstOrNull { it.name == name }

    fun getVideoInfoById(id: Int): VideoInfoData? = videoList?.firstOrNull { it.id == id }
}
