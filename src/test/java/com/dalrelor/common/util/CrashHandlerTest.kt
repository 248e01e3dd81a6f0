/*
 * Checks that CrashHandler, once initialised, saves an uncaught exception from a worker thread to
 * exactly one file under filesDir/crash. It also checks that the handler still passes the
 * throwable on to the default handler that was set before init. A recording handler is installed
 * first, and the original one is restored in finally so later tests keep the normal behaviour.
 */
package com.dalrelor.common.util

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {

    @Test
    fun uncaughtExceptionIsSavedAndHandedToThePreviousHandler() {
        val app = RuntimeEnvironment.getApplication()
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handed = mutableListOf<Throwable>()
        // Installed before init so CrashHandler takes this recorder as the handler it passes
        // exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed += e }
        try {
            CrashHandler.getInstance().init(app)
            val boom = IllegalStateException("boom")
            // join returns only after the worker has died, so both handlers have run before the
            // assertions.
            thread(name = "worker") { throw boom }.join()

            assertEquals(listOf(boom), handed)
            // single() requires exactly one crash file; a file left from an earlier run would fail
            // this line.
            val crash = File(app.filesDir, "crash").listFiles()!!.single().readText()
            // The file must hold this fixed string, the thread name and the exception's text.
            assertTrue(crash.contains("V03R004B026"))
            assertTrue(crash.contains("thread: worker"))
            assertTrue(crash.contains("java.lang.IllegalStateException: boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
