package com.dalrelor.common

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.coroutineScope
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.ui.MainActivity
import com.dalrelor.common.ui.setting.FragmentSetting
import com.dalrelor.common.util.SettingsHelper
import devicestub.DeviceStub
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * Starts the device stand-in on a free port and points the app at it as the app does when the user
 * saves a server address (stored setting + IpManager), so the app's own restore on start agrees.
 * Stops the stand-in and HeartbeatManager's polling after the test.
 *
 *     @get:Rule val device = DeviceRule()
 *     ... device.stub.requests(), device.stub.get("speed.do"), waitUntil { ... }
 */
class DeviceRule : ExternalResource() {
    lateinit var stub: DeviceStub
        private set

    val url: String get() = stub.baseUrl()

    override fun before() {
        // The app restores the stored address on start on an IO coroutine (C019Application); a late
        // one, even an earlier test's, would point the app away from the stand-in mid-test.
        runBlocking { ProcessLifecycleOwner.get().lifecycle.coroutineScope.coroutineContext.job.children.forEach { it.join() } }
        stub = DeviceStub.start(0)
        SettingsHelper(RuntimeEnvironment.getApplication()).setIP(url)
        IpManager.setIp(url)
    }

    override fun after() {
        HeartbeatManager.release()
        stub.stop()
    }
}

/** Runs the paused main looper (where observeOn(mainThread) lands) until [condition] holds; fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** MainActivity as WifiActivity starts it, after its own delayed tap on Info, with the bottom tab [tab] tapped. */
fun openTab(tab: Int): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    it.get().findViewById<View>(tab).performClick()
}

/** On the Settings tab: taps the side button [button] once the device's switches are in; gives the page it shows. */
inline fun <reified T : Fragment> MainActivity.openSetting(button: Int): T {
    val setting = supportFragmentManager.fragments.filterIsInstance<FragmentSetting>().single()
    waitUntil { HeartbeatManager.displayInfo != null && setting.view?.findViewById<View>(button)?.visibility == View.VISIBLE }
    setting.requireView().findViewById<View>(button).performClick()
    var page: T? = null
    waitUntil { setting.childFragmentManager.fragments.firstOrNull { it is T && it.isResumed }?.also { page = it as T } != null }
    return page!!
}
