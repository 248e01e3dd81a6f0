/*
 * Drives the app's start path under Robolectric against the device stub from DeviceRule. The flash
 * screen leads to WifiActivity, which lists and joins networks, checks the device and opens
 * MainActivity. MainActivity's heartbeat sends the app back to WifiActivity once the device stops
 * answering. Scan results and the connected SSID are faked through the shadow WifiManager, and
 * each test reads the activity it expects next from the shadow's started-activity queue. setUp
 * empties the scan results and grants location, storage and camera permissions before any activity
 * is built.
 */
package com.dalrelor.common.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalrelor.bgaqrcode.QRCodeRe
import com.dalrelor.bgaqrcode.activity.BgaQrCodeActivity
import com.dalrelor.bgaqrcode.activity.QRCodeReActivity
import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.util.SettingsHelper
import com.dalrelor.common.waitUntil
import devicestub.DeviceStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    /**
     * Supplies the device stub and its url that the app's requests go to; tests stop it to make
     * the device unreachable.
     */
    @get:Rule val device = DeviceRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = shadowOf(app.getSystemService(WifiManager::class.java))

    @Before
    fun setUp() {
        wifi.setScanResults(emptyList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * Builds a WPA2 scan result. Inside apply the level parameter hides ScanResult's own field, so
     * the value is copied in through also rather than by a plain assignment.
     */
    private fun network(ssid: String, level: Int) =
        ScanResult().apply { SSID = ssid; level.also { this.level = it }; BSSID = "02:00:00:00:00:0${-level % 10}"; capabilities = "[WPA2-PSK-CCMP]" }

    /**
     * Makes the shadow WifiManager report a connection to ssid, as if the phone had joined it.
     */
    private fun onWifi(ssid: String) = wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })

    /**
     * Polls get until it returns non-null and returns that value. The value is captured by the
     * same call that makes the condition true, so the final !! only sees a value that has been
     * set.
     */
    private fun <T> waitFor(get: () -> T?): T {
        var found: T? = null
        waitUntil { get()?.also { found = it } != null }
        return found!!
    }

    /**
     * Builds and resumes WifiActivity with the AutoConnect extra. With the default true, being on
     * a matching network is enough for it to check the device by itself, which the device-check
     * test relies on.
     */
    private fun wifiActivity(autoConnect: Boolean = true) = Robolectric.buildActivity(WifiActivity::class.java,
        Intent(app, WifiActivity::class.java).putExtra("AutoConnect", autoConnect)).setup().get()

    /**
     * Waits for the next activity the given one starts; nextStartedActivity stays null until a
     * start happens.
     */
    private fun started(activity: Activity) = waitFor { shadowOf(activity).nextStartedActivity }

    @Test
    fun flashTapOpensWifi() {
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        flash.findViewById<View>(R.id.llTruck).performClick()
        assertEquals(WifiActivity::class.java.name, shadowOf(flash).nextStartedActivity.component!!.className)
    }

    @Test
    fun listsOnlyTtcNetworksStrongestFirst() {
        // Only TTC_ networks are expected, ordered by signal. At -50 dBm TTC_B is stronger than
        // TTC_A at -70, and HOME at -30 is dropped even though it is the strongest.
        wifi.setScanResults(listOf(network("TTC_A", -70), network("HOME", -30), network("TTC_B", -50)))
        val activity = wifiActivity()
        @Suppress("UNCHECKED_CAST")
        val adapter = activity.findViewById<RecyclerView>(R.id.rlvWifi).adapter as BaseQuickAdapter<ScanResult, *>
        assertEquals(listOf("TTC_B", "TTC_A"), adapter.data.map { it.SSID })
    }

    @Test
    fun scannedQrCodeSelectsAndJoinsItsNetwork() {
        wifi.setScanResults(listOf(network("TTC_000000", -60), network("TTC_123456", -50)))
        val activity = wifiActivity()
        activity.findViewById<View>(R.id.llScanner).performClick()
        // The scanner tap starts QRCodeReActivity, which starts BgaQrCodeActivity for a result.
        // Both are built by hand from the intents the shadows recorded.
        val reActivity = Robolectric.buildActivity(QRCodeReActivity::class.java, started(activity)).setup().get()
        val scan = shadowOf(reActivity).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(BgaQrCodeActivity::class.java, scan).setup().get()
        // the camera sees the QR code: its pixels become the luminance plane of a 640x480 NV21 frame
        val qr = QRCodeRe.GetInstance().BuildImage("DEVICE-TTC_123456", 300, 300)
        // An NV21 frame is width*height luminance bytes plus half that again for chroma:
        // 640*480*3/2 = 460800 bytes, all 255 so the background is white.
        val frame = ByteArray(640 * 480 * 3 / 2) { 255.toByte() }
        // Black QR pixels (-16777216 is Color.BLACK) become 0 in the luminance plane. They are
        // offset to centre the 300x300 code: (480-300)/2 = 90 rows and (640-300)/2 = 170 columns.
        for (y in 0 until 300) for (x in 0 until 300) if (qr.getPixel(x, y) == -16777216) frame[(y + 90) * 640 + x + 170] = 0
        // Feeding the frame to the camera's preview callback runs the decode, and a successful
        // read finishes the scanner activity.
        shadowOf(scanner.camera).invokePreviewCallback(frame)
        assertTrue(scanner.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the scan took a while: the connect tap is not a double tap
        // Hands the scanner's result back to QRCodeReActivity. The test then expects the name
        // field to be filled and a network join to have started, seen as a registered network
        // callback.
        shadowOf(reActivity).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("TTC_123456", activity.findViewById<EditText>(R.id.etName).text.toString())
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isNotEmpty())
    }

    @Test
    fun deviceCheckOpensMainOrShowsTheError() {
        // Already on the device's network, so the auto-connecting WifiActivity checks the device
        // and starts MainActivity with the SSID as WifiName.
        onWifi("TTC_DV0012345678")
        val ok = wifiActivity()
        val main = started(ok)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("TTC_DV0012345678", main.getStringExtra("WifiName"))
        // With the stub stopped the check fails: a failure toast shows and WifiActivity stays
        // open.
        device.stub.stop()
        val failing = wifiActivity()
        waitUntil { ShadowToast.showedToast(app.getString(R.string.connect_device_failed)) }
        assertTrue(!failing.isFinishing)
    }

    @Test
    fun serverDialogStoresTheAddressTheNextRequestUses() {
        // Starts a stub only to take its address and stops it at once, so requests to that address
        // get no answer.
        val gone = DeviceStub.start(0).run { baseUrl().also { stop() } } // an address where nothing answers
        // Both the stored setting and IpManager get the dead address, so a connect can only
        // succeed after the dialog replaces it.
        SettingsHelper(app).setIP(gone)
        IpManager.setIp(gone)
        onWifi("TTC_DV0012345678")
        // AutoConnect is off so nothing is requested before the dialog has changed the address.
        val activity = wifiActivity(autoConnect = false)
        // Three taps on the Wi-Fi icon open the server dialog read below.
        repeat(3) { activity.findViewById<View>(R.id.ivWifi).performClick() }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The address is typed without its trailing slash, yet the assertion below expects the
        // saved address to equal device.url with the slash.
        dialog.findViewById<EditText>(R.id.etServer)!!.setText(device.url.removeSuffix("/"))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the text watcher's debounce
        dialog.findViewById<View>(R.id.tvSubmit)!!.performClick()
        assertEquals(device.url, SettingsHelper(app).getIP())
        activity.findViewById<View>(R.id.btnConnect).performClick()
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        assertTrue(device.stub.requests().any { it.endpoint.contains("baseStatus") })
    }

    @Test
    fun tabsSwitchPagesAndALostDeviceReturnsToWifi() {
        // Tab items move the pager: the record tab shows page 2 and the setting tab page 3.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.llRecord).performClick()
        assertEquals(2, main.findViewById<ViewPager2>(R.id.viewPager2).currentItem)
        main.findViewById<View>(R.id.llSetting).performClick()
        assertEquals(3, main.findViewById<ViewPager2>(R.id.viewPager2).currentItem)
        // Stopping the stub and shortening the heartbeat to 50 ms makes a missed beat come
        // quickly. The app must then reopen WifiActivity with AutoConnect false.
        device.stub.stop()
        HeartbeatManager.periodMs = 50
        HeartbeatManager.start()
        val next = started(main)
        assertEquals(WifiActivity::class.java.name, next.component!!.className)
        assertEquals(false, next.getBooleanExtra("AutoConnect", true))
        // HeartbeatManager is reached statically, so without this reset the short period set here
        // would remain for later tests.
        HeartbeatManager.periodMs = 2000
    }
}
