/*
 * Drives FragmentOtherSetting, hosted in a bare RxBaseActivity, against the stub device from
 * DeviceRule under Robolectric, and checks that each button's dialog ends in the expected request,
 * upload, saved file or toast. The tests work through a few helpers: open clicks a page button and
 * returns the newest dialog, submit presses its tvSubmit, and pick answers the app's pending
 * document-picker request with a shared-storage file or tree URI. setUp shortens the heartbeat
 * period, then waits for a heartbeat and the camera-icon row before any test touches the page. The
 * last test instead walks the Flash, Wi-Fi and Main activities to check a language switch end to
 * end.
 */
package com.dalrelor.common.ui.setting

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Environment
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.dalrelor.common.DeviceRule
import com.dalrelor.common.R
import com.dalrelor.common.manager.HeartbeatManager
import com.dalrelor.common.mvp.base.view.RxBaseActivity
import com.dalrelor.common.ui.FlashActivity
import com.dalrelor.common.ui.MainActivity
import com.dalrelor.common.ui.WifiActivity
import com.dalrelor.common.waitUntil
import com.monke.basemvplib.IPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FragmentOtherSettingTest {
    /** The app's activity base (locale applied in attachBaseContext) hosting the page. */
    class Host : RxBaseActivity<IPresenter>() {
        /**
         * The host supplies no presenter and a stock platform layout, because initData replaces
         * the whole content frame with the page.
         */
        override fun initInjector(): IPresenter? = null
        override fun getLayoutResId() = android.R.layout.simple_list_item_1
        override fun initData() {
            // commitNow attaches the fragment synchronously, so the page's view exists as soon as
            // setup() returns.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FragmentOtherSetting()).commitNow()
        }
    }

    /**
     * device.stub is where the tests read requests, uploads and stored values, and where they seed
     * values before a page loads them.
     */
    @get:Rule
    val device = DeviceRule()
    private lateinit var controller: ActivityController<Host>
    private val activity get() = controller.get()
    /**
     * Resolved on every use, so it follows the current fragment; single() fails if there is no
     * FragmentOtherSetting or more than one, and requireView fails before the view exists.
     */
    private val page get() = activity.supportFragmentManager.fragments.filterIsInstance<FragmentOtherSetting>().single().requireView()
    private val storage get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // Set before the activity is built, so the page starts with a 200 ms period and
        // heartbeat-driven waits stay short.
        HeartbeatManager.periodMs = 200
        controller = Robolectric.buildActivity(Host::class.java).setup()
        // Tests start only after a heartbeat has arrived and the camera-icon row has become
        // visible.
        waitUntil { HeartbeatManager.getHeartbeatData() != null && page.findViewById<View>(R.id.llBsdCameraIcon).visibility == View.VISIBLE }
    }

    private fun open(button: Int): Dialog {
        page.findViewById<View>(button).performClick()
        // Runs the posted work so the dialog is showing before it is fetched; getLatestDialog
        // returns the last dialog shown, so a button that shows none yields an older dialog or
        // null.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.submit() {
        findViewById<View>(R.id.tvSubmit).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Answers the document picker the app opened with a file (or folder) on the shared storage. */
    private fun pick(rel: String, folder: Boolean = false) {
        // Consumes the app's pending picker request; passing back its own intent lets
        // receiveResult match the request code.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        // A folder answer uses a tree URI, as a tree picker returns, and a file answer uses a
        // document URI; "primary:Logs" names Logs under the root of shared storage.
        val uri = if (folder) DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:$rel")
        else DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:$rel")
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(uri))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Endpoints in the order the stub received them, repeats included.
     */
    private fun endpoints() = device.stub.requests().map { it.endpoint }

    @Test
    fun restartAndResetAskFirstThenReachTheDevice() {
        // Each pair is checked on its own: the confirm dialog must show and nothing may be sent
        // until it is submitted.
        for ((button, endpoint) in listOf(R.id.btnRestart to "restart.do", R.id.btnReset to "reset.do")) {
            val confirm = open(button)
            assertTrue(confirm.isShowing)
            assertFalse(endpoint in endpoints())
            confirm.submit()
            waitUntil { endpoint in endpoints() }
        }
        // The toast is checked only after both endpoints, so it must still read device_reset after
        // the second command.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.device_reset) }
    }

    @Test
    fun anAppLogPullDownloadsTheDevicesFileIntoTheChosenFolder() {
        val folder = File(storage, "Logs").apply { mkdirs() }
        val dialog = open(R.id.btnLog)
        // Save type position 3 is the choice under which the folder button is then used.
        dialog.findViewById<Spinner>(R.id.spSaveType).setSelection(3)
        ShadowLooper.idleMainLooper()
        dialog.findViewById<View>(R.id.btnLogPath).performClick()
        pick("Logs", folder = true)
        // The label shows the path resolved from the tree URI, which is storage/Logs, not the URI
        // text.
        assertEquals(folder.path, dialog.findViewById<TextView>(R.id.tvLogPath).text.toString())
        HeartbeatManager.stop() // the device reports the pull's progress from the next heartbeat on
        dialog.submit()
        // The heartbeat restarts only once the pull request has gone out.
        waitUntil { "pushLog.do" in endpoints() }
        HeartbeatManager.start()
        // Lists the folder on each call; singleOrNull yields null while it holds no file or more
        // than one.
        val log = { folder.listFiles()!!.singleOrNull() }
        // The saved bytes must mention pushLog.do, which ties the file to this pull and not to
        // some other download.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.export_success) && String(log()!!.readBytes()).contains("pushLog.do") }
        // The file name is passed as the failure message.
        assertTrue(log()!!.name, log()!!.name.startsWith("log_"))
    }

    @Test
    fun aLogPushSendsThePickedStartDateAndTodayAsTheEndInThePickersPattern() {
        val dialog = open(R.id.btnLog)
        val saveType = dialog.findViewById<Spinner>(R.id.spSaveType)
        // Moving to 3 and back to 0 makes the spinner report position 0; setting the position
        // already selected fires no selection callback.
        saveType.setSelection(3)
        ShadowLooper.idleMainLooper()
        saveType.setSelection(0)
        ShadowLooper.idleMainLooper()
        dialog.findViewById<View>(R.id.etStartDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so 5 is June and the start date must read 2024-06-01.
        picker.updateDate(2024, 5, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        dialog.submit()
        waitUntil { "pushLog.do" in endpoints() }
        val body = device.stub.requests().single { it.endpoint == "pushLog.do" }.body
        // Today is formatted in the default locale, as the endDate prefix in the pattern expects.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The raw-string pattern pins both dates and the key order but leaves hours, minutes and
        // seconds as any two digits each.
        assertTrue(body, Regex(""""startDate":"2024-06-01-\d\d-\d\d-\d\d","endDate":"$today-\d\d-\d\d-\d\d"""").containsMatchIn(body))
    }

    @Test
    fun aFirmwareFileUploadsWithProgressToTheEnd() {
        // 300,000 bytes of the repeating 0..255 pattern (toByte wraps at 256), so the
        // byte-for-byte compare also checks order.
        val firmware = File(storage, "Download/fw.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300_000) { it.toByte() }) }
        val dialog = open(R.id.btnUpdate)
        dialog.findViewById<View>(R.id.btnPath).performClick()
        pick("Download/fw.bin")
        dialog.submit()
        waitUntil { !dialog.isShowing }
        // The bar must have reached 100 even though the dialog has already closed.
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.pbUpdate).progress)
        assertEquals(activity.getString(R.string.update_file_success), ShadowToast.getTextOfLatestToast())
        // The stub keys uploads by form field, here "file".
        assertEquals(firmware.readBytes().toList(), device.stub.uploads()["file"]!!.toList())
    }

    @Test
    fun configExportToThePhoneWritesTheFileAndImportUploadsIt() {
        val folder = File(storage, "Config").apply { mkdirs() }
        val export = open(R.id.btnConfig)
        // App plus Export selects writing the device's configuration into a folder on the phone.
        export.findViewById<RadioButton>(R.id.rbApp).isChecked = true
        export.findViewById<RadioButton>(R.id.rbExport).isChecked = true
        export.findViewById<View>(R.id.btnConfigPath).performClick()
        pick("Config", folder = true)
        export.submit()
        val saved = { folder.listFiles()!!.singleOrNull() }
        // The export counts as done only once the toast shows and the saved file mentions
        // device.json.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.export_success) && String(saved()!!.readBytes()).contains("device.json") }

        // A change after the export: an operator code saved from its dialog leaves the device language as it was.
        val misc = device.stub.get("misc")
        // Saves operator code 4321 through the operator dialog.
        open(R.id.btnOperator).apply { findViewById<EditText>(R.id.etCode).setText("4321"); submit() }
        waitUntil { device.stub.get("misc")!!.contains("\"operator_code\":\"4321\"") }
        // The trailing comma in the match pins the whole value, so a language of 10 or 12 would
        // fail.
        assertTrue(device.stub.get("misc"), device.stub.get("misc")!!.contains("\"language\":1,"))

        // The same dialog with Import selected sends a file back to the device.
        val import = open(R.id.btnConfig)
        import.findViewById<RadioButton>(R.id.rbApp).isChecked = true
        import.findViewById<RadioButton>(R.id.rbImport).isChecked = true
        import.findViewById<View>(R.id.btnConfigPath).performClick()
        // Picks the file the export wrote, by its actual name.
        pick("Config/${saved()!!.name}")
        import.submit()
        waitUntil { device.stub.uploads()["paramFile"] != null }
        // The stub must receive the saved bytes unchanged under the field paramFile.
        assertEquals(saved()!!.readBytes().toList(), device.stub.uploads()["paramFile"]!!.toList())
        waitUntil { device.stub.get("misc") == misc } // the import brings the exported settings back
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the Launcher runs the app
    fun theScreenSaverImageIsUploadedAfterTheSetting() {
        val image = File(storage, "Pictures/saver.jpg").apply { parentFile!!.mkdirs() }
        // A 720 by 480 black JPEG written with the JVM's ImageIO, which Robolectric tests can use.
        ImageIO.write(BufferedImage(720, 480, BufferedImage.TYPE_INT_RGB), "jpg", image)
        val password = open(R.id.btnScreenSaverSetting)
        // The screen-saver settings open only after a password is entered.
        password.findViewById<EditText>(R.id.etPassword).setText("222222")
        password.submit()
        // The page shows its loading dialog while it fetches the settings; the settings dialog follows the answer.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnScreenSaverPath) != null }
        // Read after the wait, so this is the settings dialog and not the loading one.
        val saver = ShadowDialog.getLatestDialog()
        saver.findViewById<View>(R.id.btnScreenSaverPath).performClick()
        pick("Pictures/saver.jpg")
        // The label shows the resolved file path.
        assertEquals(image.path, saver.findViewById<TextView>(R.id.tvScreenSaverPath).text.toString())
        saver.submit()
        // Upload counts only once the dialog has closed; then the parameter request must be sent
        // and the image bytes uploaded under screenCustom.
        waitUntil { !saver.isShowing }
        assertTrue("setScreenSaverParm.do" in endpoints())
        assertEquals(image.readBytes().toList(), device.stub.uploads()["screenCustom"]!!.toList())
    }

    @Test
    fun aWifiPasswordShorterThan8OrNotRepeatedIsRefused() {
        val dialog = open(R.id.btnWifiPwd)
        // 1234567 has 7 characters and fails the length check; 12345678 passes it but its repeat
        // differs in the last digit.
        for ((pwd, again, error) in listOf(Triple("1234567", "1234567", R.string.password_length_error),
                Triple("12345678", "12345679", R.string.password_not_match))) {
            dialog.findViewById<EditText>(R.id.etPassword).setText(pwd)
            dialog.findViewById<EditText>(R.id.etConfirmPassword).setText(again)
            dialog.submit()
            assertEquals(activity.getString(error), ShadowToast.getTextOfLatestToast())
            // A refused password leaves the dialog open for another try.
            assertTrue(dialog.isShowing)
        }
        // A short real wait plus an idle gives any late request time to arrive before asserting
        // that none was sent.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertFalse("setWifiPassword.do" in endpoints())
    }

    /** From the app's start (Flash -> Wi-Fi -> Main), 简体中文 chosen under Settings -> Other recreates MainActivity in Chinese. */
    @Test
    fun chineseChosenFromTheAppStartShowsTheTabsAndPagesInChinese() {
        // The shadow Wi-Fi manager reports the same SSID as both the current connection and a
        // strong scan result.
        val wifi = shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java))
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("TTC_DV0012345678") })
        wifi.setScanResults(listOf(ScanResult().apply { SSID = "TTC_DV0012345678"; BSSID = "02:1a:2b:3c:4d:5e"; level = -45 }))
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        flash.findViewById<View>(R.id.llTruck).performClick()
        // Wi-Fi is built from the intent Flash started, as it would be on the phone.
        val wifiActivity = Robolectric.buildActivity(WifiActivity::class.java, shadowOf(flash).nextStartedActivity).setup().get()
        wifiActivity.findViewById<View>(R.id.btnConnect).performClick()
        var intent: Intent? = null
        // nextStartedActivity consumes the intent, so the lambda keeps it in intent for
        // MainActivity.
        waitUntil { shadowOf(wifiActivity).nextStartedActivity?.also { intent = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val first = main.get()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) // MainActivity's own delayed tap on the Info tab
        first.findViewById<View>(R.id.llSetting).performClick()
        waitUntil { first.findViewById<View>(R.id.tvOtherSetting)?.isShown == true }
        first.findViewById<View>(R.id.tvOtherSetting).performClick()
        // Waiting for this listener type makes sure the selection reaches the page's locale
        // listener and not an earlier one.
        waitUntil { first.findViewById<Spinner>(R.id.spAppLanguage)?.onItemSelectedListener is OtherSettingLocaleSelectedListener }
        first.findViewById<Spinner>(R.id.spAppLanguage).setSelection(0) // 简体中文
        // After recreation main.get() returns a new instance; the wait needs both that and its
        // restored settings view.
        waitUntil { main.get() !== first && main.get().findViewById<View>(R.id.tvOtherSetting) != null }
        val tabs = listOf(R.id.llInfo, R.id.llVideo, R.id.llRecord, R.id.llSetting)
            .map { (main.get().findViewById<ViewGroup>(it).getChildAt(0) as TextView).text.toString() }
        assertEquals(listOf("信息", "实时", "录像", "设置"), tabs)
        assertEquals("其他", main.get().findViewById<TextView>(R.id.tvOtherSetting).text.toString())
        main.get().findViewById<View>(R.id.tvOtherSetting).performClick()
        waitUntil { main.get().findViewById<View>(R.id.tvAppLanguageLabel)?.isShown == true }
        assertEquals("应用语言", main.get().findViewById<TextView>(R.id.tvAppLanguageLabel).text.toString())
    }
}
