package com.dalrelor.common

import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.IpManager
import com.dalrelor.common.util.SettingsHelper
import devicestub.DeviceStub
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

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
