/*
 * Tests the vehicle setting pages against the stub device, hosting each page alone in a plain
 * AppCompatActivity or reaching it through the main Setting tab, and counts the set* and
 * formatDisk.do requests they send. settle drives the main looper until the request count stops
 * changing, open hosts a fragment and settles, and row lays out a RecyclerView until a given
 * adapter position has a holder. The round-trip test saves a change on one fresh page and checks
 * it on a second fresh page, which must load it back from the stub. The other tests check exact
 * request sequences, stored JSON and refusal toasts.
 */
package com.dalrelor.common.ui.setting

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.openSetting
import com.dalrelor.common.openTab
import com.dalrelor.common.waitUntil
import com.dalrelor.common.widget.MyFrameView
import com.google.gson.JsonParser
import com.zcw.togglebutton.ToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VehicleSettingsTest {
    @get:Rule
    val device = DeviceRule()

    /**
     * Only write requests count; reads such as the loads a page does on opening are left out.
     */
    private fun sets() = device.stub.requests().filter { it.endpoint.startsWith("set") || it.endpoint == "formatDisk.do" }

    /** Runs the main looper until the device has had no new request for a while. */
    private fun settle() {
        // last starts at -1, so the first pass never counts as quiet.
        var last = -1
        var quiet = 0
        // Stops after five passes in a row with no new request, at least about 300 ms of quiet.
        while (quiet < 5) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(60)
            val n = device.stub.requests().size
            if (n == last) quiet++ else quiet = 0
            last = n
        }
        // One more idle runs whatever the last response posted.
        ShadowLooper.idleMainLooper()
    }

    private fun open(page: Fragment): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // add, not replace, since the plain activity's content frame holds nothing yet.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        settle()
        return page.requireView()
    }

    private fun row(v: View, list: Int, i: Int): View {
        val rlv = v.findViewById<RecyclerView>(list)
        repeat(100) {
            // Robolectric lays nothing out by itself; measuring with spec 0 (unspecified) and a
            // 1000 by 4000 frame binds the visible rows.
            rlv.measure(0, 0); rlv.layout(0, 0, 1000, 4000)
            rlv.findViewHolderForAdapterPosition(i)?.let { return it.itemView }
            // Between tries, settling lets loaded data reach the adapter; after 100 tries the test
            // fails with the missing position.
            settle()
        }
        error("no row $i")
    }

    /**
     * The result type comes from the caller, as in at<EditText>(id); nothing is checked for null.
     */
    private fun <T : View> View.at(id: Int): T = findViewById(id)
    private fun View.click(id: Int) = at<View>(id).performClick()
    /**
     * Presses tvSubmit on whichever dialog was shown last.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSubmit).performClick()

    @Test
    fun eachPageSavesAChangeThatComesBackFromTheDeviceOnTheNextLoad() {
        class Case(val page: () -> Fragment, val edit: (View) -> Unit, val check: (View) -> Unit)
        // Pages are factories, so each open gets a fresh fragment; for example the speed case
        // expects 61 after one press of btnSpeedUp, and the steering and stream cases expect their
        // toggle off after one click.
        val cases = listOf(
            Case(::FragmentLoadSetting, { it.at<EditText>(R.id.etFullLoad).setText("25.5"); it.click(R.id.btnSetFullLoad) },
                { assertEquals("25.5", it.at<EditText>(R.id.etFullLoad).text.toString()) }),
            Case(::FragmentCvbsShowType, { it.at<Spinner>(R.id.spinner).setSelection(1); settle(); it.click(R.id.btnSetting) },
                { assertEquals(1, it.at<Spinner>(R.id.spinner).selectedItemPosition); assertEquals(4, it.at<MyFrameView>(R.id.myFrameView).childCount) }),
            Case(::FragmentCarInfo, { it.at<EditText>(R.id.etCode).setText("LSVAU2180N2183999"); it.click(R.id.btnSetting) },
                { assertEquals("LSVAU2180N2183999", it.at<EditText>(R.id.etCode).text.toString()) }),
            Case(::FragmentNetSetting, { it.at<EditText>(R.id.etPhone).setText("013900139000"); it.click(R.id.btnSetting) },
                { assertEquals("013900139000", it.at<EditText>(R.id.etPhone).text.toString()); assertEquals("10.0.0.8", it.at<EditText>(R.id.etIp).text.toString()) }),
            Case(::FragmentPowerSetting, { it.at<EditText>(R.id.etLow12).setText("11.8"); it.click(R.id.btnSetting) },
                { assertEquals("11.8", it.at<EditText>(R.id.etLow12).text.toString()) }),
            Case(::FragmentSpeedSetting, { waitUntil { it.at<TextView>(R.id.tvSpeed).text != "0" }; it.click(R.id.btnSpeedUp); it.at<RadioButton>(R.id.rbTestGps).isChecked = true; it.click(R.id.btnSetting) },
                { assertEquals("61", it.at<TextView>(R.id.tvSpeed).text.toString()); assertTrue(it.at<RadioButton>(R.id.rbTestGps).isChecked) }),
            Case(::FragmentDeviceTimeSetting, { it.at<Spinner>(R.id.spTimeZone).setSelection(15); it.click(R.id.btnSetting) },
                { assertEquals(15, it.at<Spinner>(R.id.spTimeZone).selectedItemPosition) }),
            Case(::FragmentIOSetting, { row(it, R.id.rlvIoSetting, 1).click(R.id.tbSwitch) },
                { assertTrue(row(it, R.id.rlvIoSetting, 1).at<ToggleButton>(R.id.tbSwitch).isToggleOn) }),
            Case(::FragmentSteering, { row(it, R.id.rlvIoSetting, 0).click(R.id.tbEnable) },
                { assertTrue(!row(it, R.id.rlvIoSetting, 0).at<ToggleButton>(R.id.tbEnable).isToggleOn) }),
            Case(::FragmentDiskSetting, { row(it, R.id.rlvDisk, 0).apply { at<Spinner>(R.id.spStoragePurpose).setSelection(2); click(R.id.btnSetting) }; confirmDialog() },
                { assertEquals(2, row(it, R.id.rlvDisk, 0).at<Spinner>(R.id.spStoragePurpose).selectedItemPosition) }),
            Case(::FragmentStreamSetting, { row(it, R.id.rlvCamera, 0).click(R.id.toggle) },
                { assertTrue(!row(it, R.id.rlvCamera, 0).at<ToggleButton>(R.id.toggle).isToggleOn) }),
        )
        cases.forEach { case ->
            val before = sets().size
            // The edit runs on one instance; the check runs on a second, so the value can only
            // come from what the stub stored.
            case.edit(open(case.page()))
            settle()
            // Any new write passes; the page name in the message comes from yet another fresh
            // instance.
            assertTrue("${case.page().javaClass.simpleName} sent nothing", sets().size > before)
            case.check(open(case.page()))
        }
    }

    @Test
    fun theIoPageSendsTheUsersChangesAndNothingElse() {
        // The expected list is the stub's stored list with the three user changes applied: IO1
        // disabled with channels [4,5], and IO2 in valid_mode 0.
        val expected = JsonParser.parseString(device.stub.get("ioCvbs")).asJsonObject.getAsJsonArray("io_cvbs_list").apply {
            get(0).asJsonObject.apply { addProperty("cvbs_enable", 0); add("cvbs_channel_selects", JsonParser.parseString("[4,5]")) }
            get(1).asJsonObject.addProperty("valid_mode", 0)
        }
        val v = openTab(R.id.llSetting).get().openSetting<FragmentIOSetting>(R.id.tvIOSetting).requireView()
        settle()
        row(v, R.id.rlvIoSetting, 0).click(R.id.tbSwitch) // IO1 off
        settle()
        row(v, R.id.rlvIoSetting, 1).at<Spinner>(R.id.spLevel).setSelection(0, false) // IO2 low (the one-argument form under Robolectric reports a pick twice)
        settle()
        row(v, R.id.rlvIoSetting, 0).click(R.id.btnSet) // IO1's channels: VIN2 and VIN3 instead of VIN1 and VIN2
        // The checkboxes are looked up by the ids 3 and 5 inside llVideos; each click toggles one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llVideos).apply { at<CheckBox>(3).performClick(); at<CheckBox>(5).performClick() }
        confirmDialog()
        settle()
        // One write per change, three in all; the message lists what was sent.
        assertEquals(sets().joinToString("\n"), 3, sets().size)
        // Comparing the whole list also shows that no other field was changed.
        assertEquals(expected, JsonParser.parseString(device.stub.get("ioCvbs")).asJsonObject.getAsJsonArray("io_cvbs_list"))
    }

    @Test
    fun loadPointsAreAddedUpdatedAndDeleted() {
        val v = open(FragmentLoadSetting())
        v.click(R.id.btnAdd)
        // Add appends a third row at position 2, after the two points already loaded.
        row(v, R.id.rlvLoad, 2).apply {
            at<EditText>(R.id.etVoltage).setText("24.5"); at<EditText>(R.id.etWeight).setText("15"); click(R.id.button)
        }
        // Each save is settled before the next, so the operations arrive in order.
        settle()
        row(v, R.id.rlvLoad, 0).apply { at<EditText>(R.id.etWeight).setText("1.5"); click(R.id.button) }
        settle()
        row(v, R.id.rlvLoad, 1).click(R.id.btnDelete)
        settle()
        // Each write's op field must read add, update, delete, in that order.
        assertEquals(listOf("add", "update", "delete"), sets().map { Regex("\"op\":\"(\\w+)\"").find(it.body)!!.groupValues[1] })
        val stored = device.stub.get("loadCalibration")!!
        // The stored values are scaled: 24.5 becomes 245 and 15 becomes 15000.
        assertTrue(stored, stored.contains("\"index\":2,\"voltage\":245,\"weight\":15000"))
        // Row 0 keeps its voltage of 120 and its weight 1.5 becomes 1500.
        assertTrue(stored, stored.contains("\"index\":0,\"voltage\":120,\"weight\":1500"))
        assertTrue(stored, !stored.contains("\"index\":1,"))
        // Three rows minus the deleted one leaves two.
        assertEquals(2, v.at<RecyclerView>(R.id.rlvLoad).adapter!!.itemCount)
    }

    @Test
    fun badPlateVinPortAndVoltageAreRefusedWithTheirMessage() {
        val app = app()
        fun refused(message: Int, act: () -> Unit) {
            act(); settle()
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // Stored with commit, so the language setting is written before the pages open.
        app.getSharedPreferences(app.packageName + "_LANGUAGE", 0).edit().putString("LANGUAGE", "zh_CN").commit()
        val car = open(FragmentCarInfo())
        // 12345 is refused with car_number_error.
        refused(R.string.car_number_error) { car.at<EditText>(R.id.etCarNum).setText("12345"); car.click(R.id.btnSetting) }
        // A plate is filled in here, so the refusal comes from the etCode value.
        refused(R.string.car_code_error) { car.at<EditText>(R.id.etCarNum).setText("粤B12345"); car.at<EditText>(R.id.etCode).setText("LSVAU2180N218390I"); car.click(R.id.btnSetting) }
        val net = open(FragmentNetSetting())
        // 70000 is above the highest TCP port, 65535; 600 ms of looper time pass after typing
        // before Apply.
        refused(R.string.net_port_error) { row(net, R.id.rlvServer, 0).apply { at<EditText>(R.id.etServerPort).setText("70000"); ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS); click(R.id.btnApply) } }
        val power = open(FragmentPowerSetting())
        refused(R.string.please_input_correct_low24v) { power.at<EditText>(R.id.etLow24).setText("x"); power.click(R.id.btnSetting) }
        // No refused value may reach the device.
        assertEquals(emptyList<Any>(), sets())
    }

    @Test
    fun formattingADiskAsksFirstAndSendsTheChosenDisk() {
        val v = open(FragmentDiskSetting())
        // Formats the disk in row 1.
        row(v, R.id.rlvDisk, 1).click(R.id.btnFormat)
        settle()
        assertEquals(app().getString(R.string.please_confirm_to_format_disk),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // Nothing is sent while the question is showing.
        assertEquals(emptyList<Any>(), sets())
        confirmDialog()
        settle()
        assertEquals(listOf("formatDisk.do"), sets().map { it.endpoint })
        // Spaces are stripped before matching; index 1 is the row that was pressed.
        assertTrue(sets()[0].body, sets()[0].body.replace(" ", "").contains("\"type\":2,\"index\":1"))
    }

    /**
     * The Robolectric application, used for strings and shared preferences.
     */
    private fun app() = org.robolectric.RuntimeEnvironment.getApplication()
}
