/*
 * Checks that FragmentMain, hosted alone in a plain AppCompatActivity, shows what the device stub
 * reports. This covers the heartbeat's status grids and, on its info page, the base status and
 * recording times. setUp speeds the heartbeat to 200 ms so stub edits made with put appear within
 * a few polls. texts reads grid and list cells back as strings for the assertions.
 */
package com.dalrelor.common.ui.info

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.dalrelor.common.R
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.manager.ShowingManager
import com.dalrelor.common.waitUntil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoTabTest {
    @get:Rule
    val device = DeviceRule()
    private val stub get() = device.stub
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        HeartbeatManager.periodMs = 200
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FragmentMain()).commitNow()
    }

    /** The texts shown in the rows of a list or grid. */
    private fun texts(id: Int): List<String> {
        // A missing view gives an empty list, so waitUntil can keep polling before the grid
        // exists. Each child is taken to be a row ViewGroup, and only its TextView children count.
        val rows = activity.findViewById<ViewGroup>(id) ?: return emptyList()
        return (0 until rows.childCount).map { rows.getChildAt(it) as ViewGroup }
            .flatMap { row -> (0 until row.childCount).mapNotNull { (row.getChildAt(it) as? TextView)?.text?.toString() } }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun statusGridsShowEachHeartbeat() {
        // Builds the GPS cell text from the label, the satellite count and the star string, in the
        // form the grid is expected to show.
        val gps = { n: Int -> "${activity.getString(R.string.gps)}($n${activity.getString(R.string.gps_signal_star)})" }
        // The platform status cell for index 2 marks that the first heartbeat has been shown.
        waitUntil { activity.getString(R.string.platform_index_status, 2) in texts(R.id.rlvConnectState) }
        assertTrue(gps(1) in texts(R.id.rlvConnectState))
        assertTrue(texts(R.id.rlvCameraState).containsAll(listOf("DSM", "ADAS", "VIN1", "VIN2", "VIN3")))
        assertTrue(activity.getString(R.string.out_5v) in texts(R.id.rlvIOState))

        // Reads the stub's current status, sets gps to 9 and stores it back; a later heartbeat
        // must redraw the GPS cell with 9.
        val status = JsonParser.parseString(stub.get("devStatus")).asJsonObject
        status.addProperty("gps", 9)
        stub.put("devStatus", status.toString())
        waitUntil { gps(9) in texts(R.id.rlvConnectState) }
    }

    @Test
    fun infoPageShowsBaseStatusAndRecordTimes() {
        activity.findViewById<View>(R.id.tvInfo).performClick()
        // Robolectric does not run the pager's smooth-scroll animation: land the page the click chose.
        activity.findViewById<ViewPager2>(R.id.vpInfo).apply { assertEquals(1, currentItem); setCurrentItem(1, false) }
        // Expected values come from the stub's own baseStatus reply, so the test follows whatever
        // the stub holds.
        val base = JsonParser.parseString(stub.get("baseStatus")).asJsonObject
        waitUntil { base["devId"].asString in texts(R.id.rlvDeviceInfo) }
        assertTrue(texts(R.id.rlvDeviceInfo).containsAll(listOf(base["devModel"].asString, base["mac"].asString)))
        // The second peripheral and the second disk entry are the ones checked; a disk cell need
        // only start with the total.
        assertTrue(base["peripheral"].asJsonArray[1].asJsonObject["devModel"].asString in texts(R.id.rlvPeriInfo))
        assertTrue(texts(R.id.rlvCarInfo).containsAll(listOf(base["carNum"].asString, "${base["pulse"].asInt} r/km")))
        assertTrue(texts(R.id.rlvSaveInfo).any { it.startsWith(base["disk"].asJsonArray[1].asJsonObject["total"].asString) })
        // Showing the base status also records devModel as ShowingManager's device type.
        assertEquals(base["devModel"].asString, ShowingManager.getDeviceType())

        val record = JsonParser.parseString(stub.get("recordParam")).asJsonObject
        // Each row reads as label, then the minute count from recordParam, then the minute unit,
        // with no spaces added.
        val row = { label: Int, key: String -> activity.getString(label) + record[key].asInt + activity.getString(R.string.minute) }
        waitUntil { text(R.id.tvMainVideoTime).isNotEmpty() }
        assertEquals(row(R.string.main_video_record_time, "mainRecordTime"), text(R.id.tvMainVideoTime))
        assertEquals(row(R.string.sub_video_record_time, "bakRecordTime"), text(R.id.tvSubVideoTime))
    }
}
