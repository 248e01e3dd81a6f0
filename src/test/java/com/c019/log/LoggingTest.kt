/*
 * Robolectric tests of the file logging. They check that MLog writes to a log file in a folder it
 * creates, and that it renames the previous day's file to a dated name while deleting renamed
 * files past the kept age. They also check that SystemLogHelper copies logcat output into its own
 * file. Each test works under a fresh temporary folder.
 */
package com.c019.log

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

// A plain Application: the app class would start its own MLog/SystemLogHelper on a background thread.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoggingTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun initThenDebugWritesTheLineToTheDaysFileInANewFolder() {
        val dir = File(tmp.root, "log/app/")
        // The folder does not exist before this call, so the check below also proves that it gets
        // created.
        MLog.init(dir.path + "/", "app_log")
        MLog.d("Tag", "hello file")
        assertTrue(File(dir, "app_log.log").readText().contains("/DEBUG/Tag: hello file"))
    }

    @Test
    fun rollRemovesRolledFilesOlderThanKeepDays() {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        val date = SimpleDateFormat("yyyy-MM-dd")
        fun file(name: String, age: Long) = File(tmp.root, name).apply { writeText("x\n"); setLastModified(now - age) }
        file("app_log.log", day) // last written yesterday: the first line today rolls it over
        // The file ages fall on either side of the cut-off the test expects: 11 days is removed, 9
        // days is kept. Both the name date and the modification time carry the age.
        val old = file("app_log.log." + date.format(Date(now - 11 * day)), 11 * day)
        val kept = file("app_log.log." + date.format(Date(now - 9 * day)), 9 * day)

        MLog.init(tmp.root.path + "/", "app_log")
        MLog.e("Tag", "today")

        // Yesterday's file now bears yesterday's date, and the new line went into a fresh
        // app_log.log.
        assertTrue(File(tmp.root, "app_log.log." + date.format(Date(now - day))).exists())
        assertFalse(old.exists())
        assertTrue(kept.exists())
        assertTrue(File(tmp.root, "app_log.log").readText().contains("/ERROR/Tag: today"))
    }

    @Test
    fun systemLogHelperAppendsLogcatLinesToTheSystemLog() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(tmp.root, "log/system/")
        SystemLogHelper.init(app, appCode = "V03R004B026", logDir = dir.path + "/", "system.log")
        val log = File(dir, "system.log")
        val deadline = System.currentTimeMillis() + 10_000
        // The helper writes from another thread, so the test polls for up to 10 seconds for the
        // logcat start line.
        while (!log.readText().contains("I logcat  : started: logcat -v threadtime") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        val lines = log.readLines()
        assertTrue(lines.any { it.contains("V03R004B026") })
        // Exactly one start line in threadtime form (date, time to the millisecond, process and
        // thread ids, level I), so the start is logged once.
        assertEquals(1, lines.count { Regex("""\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} +\d+ +\d+ I logcat  : started: logcat -v threadtime""").matches(it) })
    }
}
