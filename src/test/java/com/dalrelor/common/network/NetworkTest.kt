/*
 * Robolectric tests of the networking layer against DeviceRule's local DeviceStub server. They
 * cover a setter and getter round trip, switching the address through IpManager,
 * HeartbeatManager's polling, alarm fetch and loss report, multipart upload progress, download
 * reports, and ErrorHandler's toasts. The server records each request by endpoint and keeps stored
 * answers that a test can read and replace. That is how the tests check what the app sent and
 * shape what it receives.
 */
package com.dalrelor.common.network

import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.bean.AlarmList
import com.dalrelor.common.bean.ExportParamData
import com.dalrelor.common.bean.HeartbeatData
import com.dalrelor.common.bean.LowVoltageData
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.network.converter.FileUploadObserver
import com.dalrelor.common.network.converter.UploadFileRequestBody
import com.dalrelor.common.network.download.JsDownloadListener
import com.dalrelor.common.waitUntil
import devicestub.DeviceStub
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule
    val device = DeviceRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun setterAndGetterReachTheDeviceAndComeBackParsed() {
        // The getter's reply is compared with this object by equals, so each of the ten values
        // must survive the set and get round trip.
        val low = LowVoltageData(5, 6, 40, 30, 7, 105, 215, 42, 31, 650)
        // blockingFirst waits on the test thread. Status 0 is the answer the test expects for an
        // accepted setting.
        assertEquals(0, RetrofitHelper.api.setLowVoltage(low).blockingFirst().status)
        assertEquals("setLowVoltage.do", device.stub.requests().last().endpoint)
        assertEquals(low, RetrofitHelper.api.getLowVoltage().blockingFirst())
    }

    @Test
    fun aChangedAddressTakesEffect() {
        // A first call on the original address, so RetrofitHelper has already served it before the
        // address changes.
        RetrofitHelper.api.getInfo().blockingFirst()
        val other = DeviceStub.start(0)
        try {
            IpManager.setIp(other.baseUrl())
            RetrofitHelper.api.getInfo().blockingFirst()
            // Only the new server sees the second call, and the first server still holds just the
            // one earlier request.
            assertEquals(listOf("baseStatus.do"), other.requests().map { it.endpoint })
            assertEquals(1, device.stub.requests().size)
        } finally {
            other.stop()
        }
    }

    @Test
    fun heartbeatsReachListenersAlarmsAreFetchedAndALostDeviceIsReported() {
        // Edits the stored heartbeat answer so that isAlarm is 1. The test then expects an alarm
        // list to be fetched.
        device.stub.put("devStatus.do", device.stub.get("devStatus.do")!!.replace("\"isAlarm\":0", "\"isAlarm\":1"))
        val beats = mutableListOf<HeartbeatData>()
        val alarms = mutableListOf<AlarmList?>()
        var lost = 0
        HeartbeatManager.periodMs = 50
        HeartbeatManager.timeoutMs = 300
        // A shorter poll period, request timeout and miss count keep the whole test inside
        // waitUntil's 5-second limit.
        HeartbeatManager.maxMisses = 2
        HeartbeatManager.addHeartbeatListener(object : HeartbeatManager.HeartbeatListener {
            override fun onHeartbeat(data: HeartbeatData) { beats += data }
        })
        HeartbeatManager.addAlarmListener(object : HeartbeatManager.AlarmListener {
            override fun onAlarm(list: AlarmList?) { alarms += list }
        })
        HeartbeatManager.setDisconnectListener(object : HeartbeatManager.DisconnectListener {
            override fun onDisconnect() { lost++ }
        })
        HeartbeatManager.start()
        waitUntil { beats.isNotEmpty() && alarms.isNotEmpty() }
        assertEquals(1, beats[0].isAlarm)
        // Fatigue is the alarm name in the server's stored alarm list.
        assertEquals("Fatigue", alarms[0]!!.alarmInfo[0].alarmName)
        assertEquals(0, lost)

        // Stopping the server makes the next heartbeats fail. The wait ends once the disconnect
        // listener has counted one loss.
        device.stub.stop()
        waitUntil { lost == 1 }
    }

    @Test
    fun anUploadReportsProgressAndSuccess() {
        // 200,000 bytes that count 0 to 255 over and over, since toByte wraps, so the server's
        // copy can be compared byte for byte.
        val file = File.createTempFile("update", ".bin").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        val progress = mutableListOf<Int>()
        var answer: String? = null
        val observer = object : FileUploadObserver<ResponseBody>() {
            override fun onUpLoadSuccess(t: ResponseBody) { answer = t.string() }
            override fun onUpLoadFail(e: Throwable?) { answer = "failed: $e" }
            override fun onProgress(p: Int) { progress += p }
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, UploadFileRequestBody(file, observer)).build()
        RetrofitHelper.uploadApi.uploadFile(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        // Both conditions are needed, because the success answer and the final 100% report come
        // through separate callbacks.
        waitUntil { answer != null && progress.lastOrNull() == 100 }
        assertTrue(answer, answer!!.contains("\"status\":0"))
        // The server keeps each uploaded part under its form field name.
        assertEquals(file.readBytes().toList(), device.stub.uploads()["file"]!!.toList())
    }

    @Test
    fun aDownloadReportsStartProgressAndSuccess() {
        // The URL to download comes from the exportParam answer, so the path is the server's own.
        val url = RetrofitHelper.api.exportParam(ExportParamData()).blockingFirst().data
        val events = mutableListOf<String>()
        val listener = object : JsDownloadListener {
            override fun onStartDownload(url: String, length: Long) { events += "start $length" }
            override fun onProgress(progress: Int) { events += "$progress%" }
            override fun onFail(errorInfo: String?) { events += "fail $errorInfo" }
            override fun onSuccess() { events += "success" }
        }
        // Reading all the bytes drives the listener's reports, which are posted to the main looper
        // and run by the idle call below.
        val bytes = RetrofitHelper.getDownloadApi(listener).download(url).map { it.bytes() }.blockingFirst()
        ShadowLooper.idleMainLooper() // the reports come on the main thread
        // The start report carries the body length, which here equals the bytes read.
        assertEquals("start ${bytes.size}", events.first())
        assertEquals(listOf("100%", "success"), events.takeLast(2))
    }

    @Test
    fun errorsShowTheDevicesMessageOrWhatWentWrong() {
        // The server does not know this endpoint, and its message is expected in the toast word
        // for word.
        RetrofitHelper.api.download(device.url + "nothing.do").subscribe({}, { ErrorHandler.handle(it, app) })
        assertEquals("unknown endpoint nothing.do", ShadowToast.getTextOfLatestToast())

        // Binds port 0 to get a free port and closes it at once, so nothing listens there and the
        // connection is refused.
        IpManager.setIp("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        RetrofitHelper.api.getInfo().subscribe({}, { ErrorHandler.handle(it, app) })
        assertEquals(app.getString(R.string.server_connect_failed), ShadowToast.getTextOfLatestToast())

        // A timeout is recognised by its exception type, with no network call.
        ErrorHandler.handle(SocketTimeoutException("connect timed out"), app)
        assertEquals(app.getString(R.string.server_timeout), ShadowToast.getTextOfLatestToast())
    }
}
