package com.c019.log

import android.content.Context
import android.os.Build
import com.c019.log.logcat.LogFileWriter
import com.c019.log.logcat.LogcatCatcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Saves the system log: a header line naming the app and device, then every line of
 * `logcat -v threadtime`, appended to logDir + logFile by LogcatCatcher.
 */
object SystemLogHelper {

    fun init(context: Context, appCode: String, logDir: String, logFile: String) {
        LogFileWriter.init(logDir, logFile)
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        LogFileWriter.writeLine("--------- $time ${context.packageName} $appCode, ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}")
        LogcatCatcher.startCatch(logDir, logFile)
    }
}
