/*
 * Exercises FragmentRecord's calendar, recording search and video export against the device stub.
 * setUp loads the stub with this month's recordings and an alarm, and open hosts a fresh fragment
 * and waits for its loading bar to go. drawCalendar renders the date picker into a recording
 * Canvas to learn which days carry coloured bars and where each day number sits. tapDay uses those
 * positions to touch a day, which opens the search dialog that submit confirms. The export tests
 * then pick recordings from the day's timeline and follow the export to a folder or to USB.
 */
package com.dalrelor.common.ui.record

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Environment
import android.provider.DocumentsContract
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.openTab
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FragmentRecordTest {
    @get:Rule
    val device = DeviceRule()
    private val stub get() = device.stub
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: FragmentRecord
    /**
     * Today's year and month as yyyy-MM, so the seeded recordings fall in the month the calendar
     * opens on.
     */
    private val month = String.format("%1\$tY-%1\$tm", Calendar.getInstance())

    /**
     * One recording on the given day of this month. The day is written after a literal 0, so only
     * days 1 to 9 give a two-digit day.
     */
    private fun rec(id: Int, day: Int, from: String, to: String) =
        """{"id":$id,"startTime":"$month-0$day $from:00","endTime":"$month-0$day $to:00"}"""

    @Before
    fun setUp() {
        // This month: main recordings on the 3rd (ADAS) and 8th (DSM, ADAS), a backup one on the 8th, an alarm on the 5th.
        stub.put("searchVideo", """{"main":[{"id":1,"name":"DSM","video":[${rec(1, 8, "08:00", "08:30")}]},
            {"id":2,"name":"ADAS","video":[${rec(2, 3, "09:00", "10:00")},${rec(2, 8, "13:00", "13:20")}]}],
            "backup":[{"id":1,"name":"DSM","video":[${rec(1, 8, "08:00", "08:30")}]}],
            "alarm":[{"id":7,"alarmType":1,"startTime":"$month-05 10:00:00","endTime":"$month-05 10:00:20"}]}""")
        open()
    }

    private fun open() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = FragmentRecord()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The loading bar turning GONE marks that the month's search reply has been shown.
        waitUntil { fragment.requireView().findViewById<View>(R.id.pbLoading).visibility == View.GONE }
    }

    /** Draws the calendar and gives, per day cell, the bar colours drawn on it and where its number sits. */
    private fun drawCalendar(): Pair<Map<Int, Set<Int>>, Map<Int, FloatArray>> {
        val bars = sortedMapOf<Int, MutableSet<Int>>()
        val places = HashMap<Int, FloatArray>()
        val barColours = setOf(R.color.colorGreen, R.color.colorYellow, R.color.colorRed).map { activity.getColor(it) }
        // Holds the last day number drawn. Bar lines are credited to it, so this relies on the
        // picker drawing a day's number before that day's bars.
        var day = 0
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                // Text that is not a number leaves day as it was and is not recorded.
                day = text.toIntOrNull() ?: return
                places[day] = floatArrayOf(x, y)
            }

            override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) {
                // Only lines in the three bar colours count; lines in any other colour are
                // ignored.
                if (paint.color in barColours) bars.getOrPut(day) { mutableSetOf() }.add(paint.color)
            }
        }
        fragment.requireView().findViewById<View>(R.id.datePicker).draw(canvas)
        return bars to places
    }

    private fun tapDay(day: Int) {
        val (x, y) = drawCalendar().second.getValue(day)
        val picker = fragment.requireView().findViewById<View>(R.id.datePicker)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The recorded y is the text baseline, so touching 5 pixels above it lands on the
            // day's digits.
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y - 5, 0))
        }
        // Runs the work the touch posts, which opens the day's search dialog.
        ShadowLooper.idleMainLooper()
    }

    private fun submit() {
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSubmit).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun monthMarksReportedDaysAndQueryRefusesStartAfterEnd() {
        val green = activity.getColor(R.color.colorGreen)
        val yellow = activity.getColor(R.color.colorYellow)
        val red = activity.getColor(R.color.colorRed)
        // Matching the setUp data: green marks main recordings (3rd and 8th), yellow the backup
        // one (8th) and red the alarm (5th).
        assertEquals(mapOf(3 to setOf(green), 5 to setOf(red), 8 to setOf(green, yellow)), drawCalendar().first)
        // The month query starts at midnight on the 1st.
        assertTrue(stub.requests().any { it.endpoint == "searchVideo.do" && it.body.contains("$month-01 00:00:00") })

        tapDay(3)
        val search = ShadowDialog.getLatestDialog()
        // A start of 20:00 and an end of 09:00 on the same day puts the start after the end.
        for ((field, hour) in listOf(R.id.etStartTime to 20, R.id.etEndTime to 9)) {
            search.findViewById<View>(field).performClick()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
                updateTime(hour, 0)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
        }
        // Counts searches before submitting, so a refused query shows up as no new request.
        val searches = stub.requests().count { it.endpoint == "searchVideo.do" }
        search.findViewById<TextView>(R.id.tvSubmit).performClick()
        assertEquals(activity.getString(R.string.start_time_bigger_than_end_time), ShadowToast.getTextOfLatestToast())
        assertTrue(search.isShowing)
        assertEquals(searches, stub.requests().count { it.endpoint == "searchVideo.do" })

        // As shipped, the device's seed recordings mark days of this month.
        stub.put("searchVideo", DeviceStub.start(0).run { get("searchVideo").also { stop() } })
        open()
        // The seed data marks exactly days 1 and 2.
        assertEquals(setOf(1, 2), drawCalendar().first.keys)
    }

    /** Queries the 8th and gives the check boxes of the recordings listed. */
    private fun day8Cameras(): List<CheckBox> {
        tapDay(8)
        // Submits the search with the dialog's default times, whose end is 23:59:59 of the day.
        submit()
        lateinit var rows: RecyclerView
        waitUntil { (ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rlvVideoTimeline)?.also { rows = it }?.childCount ?: 0) > 0 }
        // Lays the list out at 1000x1000 so its rows are measured and bound before their check
        // boxes are read.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<CheckBox>(R.id.cbCamera) }
    }

    @Test
    fun dayQueryShowsRecordingsAndExportUnpacksIntoChosenFolder() {
        val cameras = day8Cameras()
        // Two rows for the 8th, DSM then ADAS.
        assertEquals(listOf("DSM", "ADAS"), cameras.map { it.text.toString() })
        assertTrue(stub.requests().last { it.endpoint == "searchVideo.do" }.body.contains("$month-08 23:59:59"))

        cameras.forEach { it.isChecked = true }
        submit()
        val export = ShadowDialog.getLatestDialog()
        // The tree URI below names primary:Movies, which the fragment must turn into the path of
        // this folder on external storage.
        val folder = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        export.findViewById<View>(R.id.btnVideoPath).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies")
        // Returns the chosen tree as the folder picker's result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(folder.path, export.findViewById<TextView>(R.id.tvVideoPath).text.toString())

        submit()
        // The export goes through several status polls, so this waits up to 15 seconds for the
        // dialog to close.
        waitUntil(15000) { !export.isShowing }
        val exported = stub.requests().first { it.endpoint == "exportVideo.do" }.body
        // Spaces are stripped so the match does not depend on formatting; both checked recordings,
        // 1 and 2, are in the export request.
        assertTrue(exported, exported.replace(" ", "").contains("\"id\":[1,2]"))
        assertTrue(stub.requests().count { it.endpoint == "queryExportStatus.do" } >= 2)
        // The export lands in one new subfolder holding one .h264 file per channel.
        val files = folder.listFiles()!!.single().list()!!.sorted()
        assertEquals(listOf("ch1.h264", "ch2.h264"), files)
    }

    @Test
    fun usbExportFromTheRecordTabSendsExportModeOneAndShowsItsProgress() {
        // Reaches the fragment through MainActivity's record tab instead of hosting it alone.
        fragment = openTab(R.id.llRecord).get().supportFragmentManager.fragments.filterIsInstance<FragmentRecord>().single()
        waitUntil { fragment.isResumed && fragment.requireView().findViewById<View>(R.id.pbLoading).visibility == View.GONE }
        day8Cameras().forEach { it.isChecked = true }
        submit()
        val export = ShadowDialog.getLatestDialog()
        export.findViewById<View>(R.id.rbUsb).performClick()
        submit()
        // A USB export closes the dialog at once and shows its progress in the fragment's llExport
        // area instead.
        assertTrue(!export.isShowing)
        waitUntil { fragment.requireView().findViewById<View>(R.id.llExport).visibility == View.VISIBLE }
        // exportMode 1 is sent for the USB choice.
        assertTrue(stub.requests().single { it.endpoint == "exportVideo.do" }.body.replace(" ", "").contains("\"exportMode\":1"))
    }
}
