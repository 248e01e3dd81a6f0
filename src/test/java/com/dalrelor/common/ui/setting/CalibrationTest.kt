package com.dalrelor.common.ui.setting

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.adapter.AlarmAdapter
import com.dalrelor.common.adapter.ParamSettingAdapter
import com.dalrelor.common.openSetting
import com.dalrelor.common.openTab
import com.dalrelor.common.widget.DrawArcData
import com.dalrelor.common.widget.DrawLineCanvasView
import com.dalrelor.common.widget.MyVideoView
import com.dalrelor.common.waitUntil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalibrationTest {
    @get:Rule
    val device = DeviceRule()

    private fun <T : Fragment> host(f: T): T {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f
    }

    private fun json(endpoint: String) = JsonParser.parseString(device.stub.get(endpoint)).asJsonObject

    private fun sent(endpoint: String) = device.stub.requests().count { it.endpoint == endpoint }

    /** Holds a LongClickButton down until [changed], then lets it go. */
    private fun hold(v: View, changed: () -> Boolean) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        waitUntil(condition = changed)
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        Thread.sleep(100) // the button's thread sees the release and posts its last steps
        ShadowLooper.idleMainLooper()
    }

    /** The device's custom speed (speed.do) becomes [speed]. */
    private fun setSpeed(speed: Int) {
        device.stub.put("speed", """{"speed": $speed, "speedMode": 0, "speedUnit": 0}""")
    }

    /** Opens the speed dialog from the screen's speed label, presses [button] once and confirms. */
    private fun speedDialog(view: View, button: Int) {
        view.findViewById<View>(R.id.tvSpeed).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val before = dialog.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt()
        dialog.findViewById<View>(button).performClick()
        assertEquals(minOf(before + 1, 200), dialog.findViewById<TextView>(R.id.tvSpeed).text.toString().toInt())
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun dsmPositionAndSpeedDialog() {
        val view = host(FragmentDsm()).requireView()
        val spMode = view.findViewById<Spinner>(R.id.spMode)
        waitUntil { spMode.adapter != null }
        assertEquals(0, spMode.selectedItemPosition)
        spMode.setSelection(1)
        waitUntil { json("dsmParam").get("dsmInstallLocation").asInt == 1 }

        // The speed dialog opens at the device's speed; one step up is saved and read back.
        setSpeed(60)
        waitUntil { view.text(R.id.tvSpeed).contains("60") }
        speedDialog(view, R.id.btnSpeedUp)
        waitUntil { json("speed").get("speed").asInt == 61 }
        // A later heartbeat reports the saved speed: the dialog reopens at 61.
        val beats = sent("devStatus.do")
        waitUntil(10000) { sent("devStatus.do") > beats + 1 }
        ShadowLooper.idleMainLooper()
        view.findViewById<View>(R.id.tvSpeed).performClick()
        assertEquals("61", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSpeed).text.toString())

        // 200 is the top: a further step is refused and 200 is what gets saved.
        setSpeed(200)
        waitUntil { view.text(R.id.tvSpeed).contains("200") }
        speedDialog(view, R.id.btnSpeedUp)
        waitUntil { device.stub.requests().count { it.endpoint == "setSpeed.do" } == 2 }
        assertEquals(200, json("speed").get("speed").asInt)
    }

    @Test
    fun dsmAndAdasPagesEachListTheirOwnAlarms() {
        // The device reports a DSM alarm (peripheral type 101) and an ADAS alarm (100).
        device.stub.put("devStatus", json("devStatus").apply { addProperty("isAlarm", 1) }.toString())
        device.stub.put("alarmInfo", """{"alarmInfo": [{"alarmtype": 1, "timestamp": 1, "alarmName": "Fatigue", "peripheralType": 101},
            {"alarmtype": 3, "timestamp": 1, "alarmName": "LaneDeparture", "peripheralType": 100}]}""")
        for ((page, list, alarm) in listOf(Triple(FragmentDsm(), R.id.rlvDsm, "Fatigue"), Triple(FragmentAdas(), R.id.rlvAlarm, "LaneDeparture"))) {
            val adapter = host(page).requireView().findViewById<RecyclerView>(list).adapter as AlarmAdapter
            waitUntil { sent("alarmInfo.do") > 0 && adapter.data.isNotEmpty() }
            assertEquals(listOf(alarm), adapter.data.map { it.alarmName })
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anArcOnTheLineCanvasIsDrawnAsItsCurve() {
        val view = DrawLineCanvasView(RuntimeEnvironment.getApplication()).apply {
            setResolution(100, 100)
            layout(0, 0, 100, 100)
            addLine(DrawArcData("arc", Point(10, 10), Point(90, 10), Point(50, 90), Color.RED))
        }
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The curve bends toward its control point: halfway along it passes (50, 50).
        assertTrue((47..53).any { Color.alpha(bitmap.getPixel(50, it)) > 0 })
    }

    /** Row [row] of the screen's rlvAdas list, once the device's values are in it. */
    private fun row(view: View, row: Int): View {
        val rlv = view.findViewById<RecyclerView>(R.id.rlvAdas)
        waitUntil { rlv.childCount > row }
        return rlv.getChildAt(row)
    }

    /** Holds [button] of a list row until its value text changes; gives the new text. */
    private fun nudge(row: View, button: Int): String {
        val before = row.text(R.id.tvValue)
        hold(row.findViewById(button)) { row.text(R.id.tvValue) != before }
        return row.text(R.id.tvValue)
    }

    @Test
    fun adasLinesWheelBoxAndLaneLines() {
        // ADAS: the horizon line (first row) moved up is saved and read back.
        var view = host(FragmentAdas()).requireView()
        val horizon = nudge(row(view, 0), R.id.btnUp).toInt()
        view.findViewById<View>(R.id.btnSetting).performClick()
        waitUntil { json("adasParam").get("horzVanishLine").asInt == horizon }

        // Wheel box: the left line (second row) is saved when the button is let go.
        view = host(FragmentWheel()).requireView()
        assertEquals("400", row(view, 1).text(R.id.tvValue))
        val left = nudge(row(view, 1), R.id.btnUp).toInt()
        waitUntil { json("wheelParam").get("leftLine").asInt == left }

        // Lane lines: the left top point (first row) moved left is checked and saved.
        view = host(FragmentPassageway()).requireView()
        val x = nudge(row(view, 0), R.id.btnLeft).split(",")[0].toInt()
        assertTrue(x < 800)
        waitUntil { json("vehicleAisle").get("leftTopX").asInt == x }
    }

    @Test
    fun wheelAutoCalibrationFromTheSettingsTabShowsTheResultAndEndsTheLoadingDialog() {
        val view = openTab(R.id.llSetting).get().openSetting<FragmentWheel>(R.id.tvWheel).requireView()
        val rows = view.findViewById<RecyclerView>(R.id.rlvAdas).adapter as ParamSettingAdapter
        val leftLine = { rows.data.firstOrNull { it.fieldName == "leftLine" }?.value }
        waitUntil { leftLine() == 400 }
        device.stub.put("wheelParam", json("wheelParam").apply { addProperty("leftLine", 420) }.toString())
        view.findViewById<View>(R.id.btnAuto).performClick()
        waitUntil { leftLine() == 420 }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.lin_root) != null })
    }

    @Test
    fun bsdCalibrationStartsTheFirstCamerasVideoOnceItsTextureIsUp() {
        val view = openTab(R.id.llSetting).get().openSetting<FragmentBsdItem>(R.id.tvBsd).requireView()
        waitUntil { view.text(R.id.tvFirstLevelTop) == "859,296" }
        // As the platform does on the first draw: the texture is set, then its listener hears of it.
        val texture = view.findViewById<MyVideoView>(R.id.myVideoView).findViewById<TextureView>(R.id.textureView)
        texture.setSurfaceTexture(SurfaceTexture(0))
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, 1920, 1080)
        waitUntil { device.stub.requests().any { it.endpoint == "startVideo.do" && JsonParser.parseString(it.body).asJsonObject["id"].asInt == 4 } }
    }

    @Test
    fun bsdPointsSavedInOrderOnly() {
        val fragment = host(FragmentBsdItem())
        val view = fragment.requireView()
        waitUntil { view.text(R.id.tvFirstLevelTop) == "859,296" }
        view.findViewById<View>(R.id.btnCalibrate).performClick()
        // The first-level top point nudged up with its button and the mirror choice are saved and read back.
        hold(view.findViewById(R.id.btnFirstLevelTopUp)) { view.text(R.id.tvFirstLevelTop) != "859,296" }
        val y = view.text(R.id.tvFirstLevelTop).split(",")[1].toInt()
        assertTrue(y < 296)
        view.findViewById<Spinner>(R.id.spMirror).setSelection(1)
        view.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { json("bsdCalibration").getAsJsonArray("calibrations")[0].asJsonObject.let {
            it.get("h_mirror").asInt == 1 && it.get("level1AlarmY0").asInt == y } &&
                ShadowToast.getTextOfLatestToast() == fragment.getString(R.string.setting_success) }

        // A first-level point left of the second level breaks the order: nothing is sent.
        val saves = sent("setBsdCalibration.do")
        view.findViewById<TextView>(R.id.tvFirstLevelTop).text = "100,296"
        view.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == fragment.getString(R.string.bsd_calibrate_line_error) }
        assertEquals(saves, sent("setBsdCalibration.do"))
    }

    @Test
    fun bsdTouchOnTheSlashLineAndADraggedGroundLineAreKeptAndSaved() {
        val view = host(FragmentBsdItem()).requireView()
        waitUntil { view.text(R.id.tvFirstLevelTop) == "859,296" }
        view.findViewById<View>(R.id.btnCalibrate).performClick()
        val canvas = view.findViewById<MyVideoView>(R.id.myVideoView).getTouchPointCanvasView()
        // Touches in the device's 1920x1080 picture.
        val touch = { action: Int, x: Int, y: Int ->
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * canvas.width / 1920f, y * canvas.height / 1080f, 0))
        }
        // On the body of the slash line, which runs from 1100,300 to 1100,800.
        touch(MotionEvent.ACTION_DOWN, 1100, 550)
        touch(MotionEvent.ACTION_UP, 1100, 550)
        // The ground line at y 0, dragged down, is shown and saved where it was left.
        touch(MotionEvent.ACTION_DOWN, 500, 0)
        touch(MotionEvent.ACTION_MOVE, 500, 40)
        touch(MotionEvent.ACTION_UP, 500, 40)
        val y = view.text(R.id.tvHorizontal).toInt()
        assertTrue(y > 30)
        view.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { json("bsdCalibration").getAsJsonArray("calibrations")[0].asJsonObject["vehicleGroundLineY"].asInt == y }
    }
}
