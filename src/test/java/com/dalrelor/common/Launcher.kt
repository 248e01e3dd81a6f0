/*
 * Robolectric walk through the app's start screens in a 360x640 dp window with native graphics. It
 * fakes a connected Wi-Fi network, taps from FlashActivity to WifiActivity to MainActivity, visits
 * four tabs, and writes a PNG of each screen to target/screenshots. DeviceRule supplies the server
 * the screens load from, and waitFor and shot are the helpers the walk repeats. Beyond each step
 * not failing, nothing is asserted.
 */
package com.dalrelor.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.dalrelor.common.application.C019Application
import com.dalrelor.common.ui.FlashActivity
import com.dalrelor.common.ui.MainActivity
import com.dalrelor.common.ui.WifiActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.time.Duration

/** Starts the app against the device stand-in, walks Flash -> Wi-Fi -> Main and its four tabs, and writes a screenshot of each screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @get:Rule val device = DeviceRule() // the stand-in on a free port, its address stored through SettingsHelper.setIP

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as C019Application
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("TTC_DV0012345678") })
        wifi.setScanResults(listOf(ScanResult().apply { SSID = "TTC_DV0012345678"; BSSID = "02:1a:2b:3c:4d:5e"; level = -45 }))

        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        shot(flash, "1-flash")
        flash.findViewById<View>(R.id.llTruck).performClick()
        // Each next activity is built from the Intent the previous one started, so its extras
        // carry over.
        val wifiActivity = Robolectric.buildActivity(WifiActivity::class.java, shadowOf(flash).nextStartedActivity).setup().get()
        shot(wifiActivity, "2-wifi")
        wifiActivity.findViewById<View>(R.id.btnConnect).performClick()
        // The connect step may start MainActivity only after a while, so the test polls for the
        // started Intent instead of reading it once.
        val main = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(wifiActivity).nextStartedActivity }).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // MainActivity's own delayed tap on the Info tab
        listOf(R.id.llInfo to "3-info", R.id.llVideo to "4-live", R.id.llRecord to "5-record", R.id.llSetting to "6-settings").forEach { (tab, name) ->
            main.findViewById<View>(tab).performClick()
            // About one second of looper idling with real sleeps, so replies from background
            // threads can arrive and be shown.
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } // let the tab load from the device
            shot(main, name)
        }
    }

    private fun <T> waitFor(get: () -> T?): T {
        var found: T? = null
        // Keeps the first non-null value that get returns. waitUntil fails after its default 5
        // seconds.
        waitUntil { get()?.also { found = it } != null }
        return found!!
    }

    private fun shot(activity: Activity, name: String) {
        // Runs pending main-thread work first, so the capture shows the latest state.
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        // Native graphics mode makes draw render real pixels. The decor view must already be laid
        // out, because createBitmap throws for a width or height of 0.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path, so the files land under the test's working directory.
        File("target/screenshots").mkdirs()
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
