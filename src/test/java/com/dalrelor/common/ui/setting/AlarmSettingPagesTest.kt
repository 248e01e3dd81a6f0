/*
 * Runs each alarm and setting page against the device stub. It checks that a change goes out as a
 * set request and shows again when the page is reopened. setUp moves RxJava's IO work onto the
 * calling thread and tearDown restores it, so after idle each click's round trip is finished and
 * the stub holds the new value. open swaps in a page and idles; click, type, text and on are short
 * view helpers, and confirm answers the topmost showing ToastDialog. Further tests cover the
 * typing debounce, refused input, a confirmation step and the face list's paging.
 */
package com.dalrelor.common.ui.setting

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.widget.ToastDialog
import com.zcw.togglebutton.ToggleButton
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlarmSettingPagesTest {
    @get:Rule
    val device = DeviceRule()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // Requests run where they are made, so each click's round trip is over once the main looper is idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Puts RxJava's schedulers back so the trampoline does not carry over into other tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Runs several passes, since work done while idling can post more work to the main looper,
     * such as a reply handler updating views.
     */
    private fun idle() = repeat(3) { ShadowLooper.idleMainLooper() }

    private fun open(page: Fragment): View {
        // Lets the shown page's debounced text watchers run while it is still attached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        idle()
        return page.requireView()
    }

    /**
     * Idles after each click so the request and its reply are done when the helper returns.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * Sets text without idling; pages that debounce typing only act on it once the looper
     * advances.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.on(id: Int) = findViewById<ToggleButton>(id).isToggleOn
    private fun confirm(ok: Boolean) {
        // Takes the last ToastDialog still showing, which is the newest confirmation; earlier
        // dialogs stay in the shown list.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<ToastDialog>().last { it.isShowing }
        dialog.findViewById<TextView>(if (ok) R.id.tvSubmit else R.id.tvCancel).performClick()
        idle()
    }
    private fun sent(endpoint: String) = device.stub.requests().count { it.endpoint == endpoint }

    @Test
    fun eachPagesSavedChangeComesBackFromTheDevice() {
        // Each case has a page factory, a change made on one fresh page, and a check run on a
        // second fresh page built after the save.
        class Case(val page: () -> Fragment, val change: View.() -> Unit, val check: View.() -> Unit)
        // The over-time page reads a typed 5 back as 5.0. The IC card page is queried before its
        // agency is set, and its check queries again to load the stored value.
        val cases = listOf(
            Case(::FragmentIdentifySetting, { click(R.id.toggleCard) }, { assertFalse(on(R.id.toggleCard)) }),
            Case(::FragmentDrunkSetting, { click(R.id.toggleDrunk) }, { assertTrue(on(R.id.toggleDrunk)) }),
            Case(::FragmentOverTimeAlarmSetting, { type(R.id.etDayValue, "5"); type(R.id.etNightValue, "3"); type(R.id.etDifferenceValue, "0.5"); click(R.id.btnSetting) },
                { assertEquals("5.0", text(R.id.etDayValue)) }),
            Case(::FragmentOverSpeedAlarmSetting, { type(R.id.etDayValue, "90"); type(R.id.etDifferenceValue, "5.5"); click(R.id.btnSetting) },
                { assertEquals("90", text(R.id.etDayValue)); assertEquals("5.5", text(R.id.etDifferenceValue)) }),
            Case(::FragmentTheftMode, { click(R.id.toggleTheftMode) }, { assertTrue(on(R.id.toggleTheftMode)) }),
            Case(::FragmentTestMode, { click(R.id.toggleTestMode) }, { assertTrue(on(R.id.toggleTestMode)) }),
            Case(::FragmentSimulateAlarm, { click(R.id.rbSimulateOpen) }, { assertTrue(findViewById<RadioButton>(R.id.rbSimulateOpen).isChecked) }),
            Case(::FragmentBsdSetting, { click(R.id.toggleAlarm); click(R.id.btnSetting) }, { assertFalse(on(R.id.toggleAlarm)) }),
            Case(::FragmentAlarmList, { click(R.id.toggleDsm) }, { assertFalse(on(R.id.toggleDsm)) }),
            Case(::FragmentICCard, { click(R.id.btnQuery); type(R.id.etAgency, "Road Office"); click(R.id.btnSetting) },
                { click(R.id.btnQuery); assertEquals("Road Office", text(R.id.etAgency)) }),
        )
        for (case in cases) {
            val before = device.stub.requests().size
            // Only requests sent during this case count, from the size noted just before.
            open(case.page()).apply(case.change)
            // case.page() builds an extra instance here only to name its class in the failure
            // message.
            assertTrue(case.page().javaClass.simpleName, device.stub.requests().drop(before).any { it.endpoint.startsWith("set") })
            // A new page instance, so what it shows comes from the device rather than from the
            // changed views.
            open(case.page()).apply(case.check)
        }
    }

    @Test
    fun leavingTheIdentifyPageRightAfterTypingTheIntervalSendsNothing() {
        // Replacing the page before the debounce ends must drop the typed interval: a second later
        // nothing has been sent.
        open(FragmentIdentifySetting()).type(R.id.etInspectInterval, "15")
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, FragmentDrunkSetting()).commitNow()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, sent("setIdentifyParam.do"))
    }

    @Test
    fun theBsdSettingIsSavedWhenTheDeviceListsNoSensorOutput() {
        // An empty sensor output list must not stop the BSD setting from being saved.
        device.stub.put("sensorOut", """{"sensor_out_list": []}""")
        val page = open(FragmentBsdSetting())
        page.click(R.id.btnSetting)
        assertEquals(1, sent("setBsdAlarmSetting.do"))
    }

    @Test
    fun aSensitivityChangeAsksFirst() {
        val page = open(FragmentAlarmList())
        // Choosing level 5 only opens a confirmation. Cancelling puts the selection back on 3 and
        // sends nothing.
        page.click(R.id.rb_alarm_sensor_5)
        assertEquals(0, sent("setAlarmParam.do"))
        confirm(false)
        assertTrue(page.findViewById<RadioButton>(R.id.rb_alarm_sensor_3).isChecked)
        assertEquals(0, sent("setAlarmParam.do"))
        page.click(R.id.rb_alarm_sensor_5)
        confirm(true)
        // Confirming writes the new sensitivity into the stub's stored alarm parameters.
        assertTrue(device.stub.get("alarmParam")!!.contains("\"adasSensitivity\":5"))
    }

    @Test
    fun theFaceListPagesAndADeletedFaceIsGoneOnReload() {
        // Thirteen faces with empty image data, all reported in one reply.
        val faces = (1..13).joinToString(",") { """{"driverName":"D$it","faceID":"f$it","imageData":"","imageFormat":1}""" }
        device.stub.put("queryDriverInfo", """{"driverList":[$faces],"driverListNum":13,"driverTotalNum":13}""")
        var page = open(FragmentFaceList())
        val list = page.findViewById<RecyclerView>(R.id.rlvFace)
        // The first page shows 10 faces, and the adapter holds one item beyond them.
        assertEquals(10, list.adapter!!.itemCount - 1)
        // Scrolling to the end loads the remaining 3, giving all 13.
        list.scrollToPosition(10)
        idle()
        assertEquals(13, (list.adapter as FragmentFaceList.FaceAdapter).data.size)
        list.scrollToPosition(0)
        idle()
        // Deleting the first face, f1, and confirming removes it from the stub, so the reloaded
        // list starts with f2.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
        confirm(true)
        page = open(FragmentFaceList())
        val shown = (page.findViewById<RecyclerView>(R.id.rlvFace).adapter as FragmentFaceList.FaceAdapter).data
        assertEquals("f2", shown.first().faceID)
        assertFalse(device.stub.get("queryDriverInfo")!!.contains("\"f1\""))
        // A snapshot registered under a name joins the list.
        val register = open(FragmentRegister())
        // A snapshot is taken, chosen by its check box, then registered under a name typed into
        // the dialog.
        register.click(R.id.btnTakePhoto)
        register.findViewById<RecyclerView>(R.id.rlvFace).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cbCheck).performClick()
        register.click(R.id.btnRegister)
        ShadowDialog.getShownDialogs().filterIsInstance<ToastDialog>().last { it.isShowing }.findViewById<EditText>(R.id.etName).setText("Wang")
        // Lets the name field's debounce pass before confirming.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        confirm(true)
        assertTrue(device.stub.get("queryDriverInfo")!!.contains("\"driverName\":\"Wang\""))
    }

    @Test
    fun badInputIsRefusedWithItsMessageAndNothingIsSent() {
        val card = open(FragmentICCard())
        card.type(R.id.etDriverName, "Li")
        // 12345 must be refused as a driver number, with its own toast.
        card.type(R.id.etDriverNumber, "12345")
        card.click(R.id.btnSetting)
        assertEquals(activity.getString(R.string.please_input_correct_driver_number), ShadowToast.getTextOfLatestToast())
        val speed = open(FragmentOverSpeedAlarmSetting())
        // A fractional day speed limit must be refused.
        speed.type(R.id.etDayValue, "12.5")
        speed.click(R.id.btnSetting)
        assertEquals(activity.getString(R.string.day_limit_speed_error), ShadowToast.getTextOfLatestToast())
        // Neither refused input led to a request.
        assertEquals(0, sent("setICCardInfo.do") + sent("setOverSpeedAlarmParam.do"))
    }
}
