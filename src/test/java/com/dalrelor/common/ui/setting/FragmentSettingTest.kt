package com.dalrelor.common.ui.setting

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.provider.DocumentsContract
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.openSetting
import com.dalrelor.common.openTab
import com.dalrelor.common.waitUntil
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FragmentSettingTest {
    @get:Rule
    val device = DeviceRule()

    @Before
    fun forgetDisplayInfo() {
        // The switches are cached in the process; each test starts as the app does, with none yet.
        HeartbeatManager::class.java.getDeclaredField("displayInfo").apply { isAccessible = true }.set(null, null)
    }

    private fun switches(edit: String) {
        val json = device.stub.get("displaySwitch")!!
        device.stub.put("displaySwitch", json.dropLast(1) + ",$edit}")
    }

    /** Hosts FragmentSetting; it asks the device for the switches and builds its buttons from them. */
    private fun openSetting(): FragmentSetting {
        // As on a phone: in touch mode no page's text field takes focus and drags the pager to it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val setting = FragmentSetting()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, setting).commitNow()
        waitUntil { device.stub.requests().any { it.endpoint == "displaySwitch.do" } && HeartbeatManager.displayInfo != null }
        waitUntil { shown(setting) != null }
        return setting
    }

    /** The page a pager host currently shows (the resumed child). */
    private fun shown(host: Fragment): Fragment? = host.childFragmentManager.fragments.singleOrNull { it.isResumed }

    private fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        waitUntil { true }
    }

    @Test
    fun pagesFollowTheDeviceSwitchesAndTheHiddenAlarmPageOpensFromOtherSettings() {
        switches("\"dsmDemarcate\":0")
        val setting = openSetting()
        val view = setting.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvDsm).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvAdas).visibility)

        setting.click(R.id.tvOtherSetting)
        val other = shown(setting) as FragmentOtherSetting
        val red = ContextCompat.getColor(setting.requireContext(), R.color.red_background)
        assertEquals(red, (view.findViewById<View>(R.id.tvOtherSetting).background as ColorDrawable).color)

        // Holding the app version row for more than 3 s opens the simulate-alarm page.
        val row = other.requireView().findViewById<LinearLayout>(R.id.llAppVersion)
        val down = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        Thread.sleep(3100) // the row measures the hold by the wall clock
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitUntil { shown(setting) is FragmentSimulateAlarm }
    }

    @Test
    fun theWizardWalksItsStepsInFastArrayOrder() {
        switches("\"fastArray\":[{\"id\":3,\"name\":\"overTimeSetting\"},{\"id\":1,\"name\":\"streamSetting\"},{\"id\":2,\"name\":\"speedSetting\"}]")
        val setting = openSetting()
        // The wizard is the first page and opens first.
        val quick = shown(setting) as FragmentQuick
        assertEquals(3, quick.requireView().findViewById<LinearLayout>(R.id.llStepList).childCount)
        val steps = mutableListOf(shown(quick)!!::class.java)
        repeat(2) {
            quick.click(R.id.tvNext)
            waitUntil { shown(quick)?.let { it::class.java } != steps.last() }
            steps += shown(quick)!!::class.java
        }
        assertEquals(listOf(FragmentStreamSetting::class.java, FragmentSpeedSetting::class.java, FragmentOverTimeAlarmSetting::class.java), steps)
        assertEquals(View.GONE, quick.requireView().findViewById<View>(R.id.tvNext).visibility)
    }

    @Test
    fun farSideButtonsAndClosingTheAppDropTheCalibrationPagesCleanly() {
        val main = openTab(R.id.llSetting)
        // Power is far from Wheel area and Lane lines: the pager drops those pages; then the app closes.
        main.get().openSetting<FragmentWheel>(R.id.tvWheel)
        main.get().openSetting<FragmentPowerSetting>(R.id.tvPower)
        main.pause().stop().destroy()
    }

    @Test
    fun theHeartbeatGoesOnFromLoadToDsm() {
        val main = openTab(R.id.llSetting).get()
        main.openSetting<FragmentLoadSetting>(R.id.tvLoadSetting)
        // The pager drops the Load page, far from DSM; heartbeats must not reach its gone view.
        main.openSetting<FragmentDsm>(R.id.tvDsm)
        val beats = device.stub.requests().count { it.endpoint == "devStatus.do" }
        waitUntil(6000) { device.stub.requests().count { it.endpoint == "devStatus.do" } > beats + 1 }
    }

    @Test
    fun theTestModeLogExportSavesTheDevicesFileAndSaysSo() {
        val main = openTab(R.id.llSetting).get()
        val page = main.openSetting<FragmentTestMode>(R.id.tvTestMode).requireView()
        val folder = File(Environment.getExternalStorageDirectory(), "TestLogs").apply { mkdirs() }
        page.findViewById<View>(R.id.btnPath).performClick()
        val uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:TestLogs")
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        page.findViewById<View>(R.id.btnLog).performClick()
        val saved = { folder.listFiles()!!.singleOrNull() }
        waitUntil { ShadowToast.showedToast(main.getString(R.string.export_success)) && String(saved()?.readBytes() ?: ByteArray(0)).contains("testModeExport.do") }
        assertTrue(saved()!!.name.startsWith("testmode_"))
    }
}
