/*
 * Runs `logcat -v threadtime` through a shell on a background thread and passes every output line
 * to LogFileWriter. startCatch first stops any earlier capture, points the writer at the new file,
 * then starts a thread that restarts logcat whenever its output ends. The lock on this object
 * orders startCatch, stopCatch and the publishing of each new process. An older thread that finds
 * it is no longer the current thread destroys its process and exits.
 */
package com.c019.log.logcat

import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import kotlin.concurrent.thread

internal object LogcatCatcher {
    private const val TAG = "LogcatSaver"
    private const val COMMAND_SU = "su"
    private const val COMMAND_SH = "sh"
    private const val COMMAND_EXIT = "exit\n"
    private const val COMMAND_NEW_LINE = "\n"

    @Volatile
    internal var process: Process? = null

    private var thread: Thread? = null

    @Volatile
    internal var stop = false

    //开始收集日志
    @Synchronized
    fun startCatch(logPath: String, logFile: String) {
        stopCatch()
        LogFileWriter.init(logPath, logFile)
        Log.d(TAG, "startSave: ")
        stop = false
        thread = thread(name = TAG) {
            while (!stop && !Thread.currentThread().isInterrupted) {
                val currentProcess = exec("logcat -v threadtime")
                // After a newer startCatch, stop is false again, so the thread identity check is
                // what ends an older thread.
                synchronized(this@LogcatCatcher) {
                    // A newer capture or a stop has replaced this thread; do not keep reading.
                    if (stop || thread !== Thread.currentThread()) {
                        currentProcess?.destroy()
                        return@thread
                    }
                    process = currentProcess
                }
                // A null here means the shell could not start; the outer loop then tries again.
                if (currentProcess != null) {
                    var br: BufferedReader? = null
                    try {
                        br = BufferedReader(InputStreamReader(currentProcess.inputStream))
                        while (true) {
                            // Reading ends when the process output closes, for example after
                            // stopCatch destroys the process; the outer loop then restarts logcat
                            // unless it has been stopped.
                            val str = br.readLine() ?: break
                            LogFileWriter.writeLine(str)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "startSave: ", e)
                        if (e is InterruptedException) {
                            // Restores the interrupt flag so the loop condition sees it and ends.
                            Thread.currentThread().interrupt()
                        }
                    } finally {
                        br?.close()
                        currentProcess.destroy()
                    }
                }
            }
        }
    }

    //停止收集日志
    @Synchronized
    private fun stopCatch() {
        Log.d(TAG, "stopSave: ")
        stop = true
        thread?.interrupt()
        process?.destroy()
        process = null
    }

    /**
     * Starts sh, or su when isRoot is set, and writes the command and then exit to its input. It
     * returns the running process so the caller can read its output, and returns null only if the
     * shell cannot be started.
     */
    internal fun exec(command: String, isRoot: Boolean = false): Process? {
        Log.d(TAG, "exec: $command, isRoot $isRoot")
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(if (isRoot) COMMAND_SU else COMMAND_SH)
        } catch (e: Exception) {
            Log.e(TAG, "exec: ", e)
            return null
        }
        try {
            val os = DataOutputStream(process.outputStream)
            os.write(command.toByteArray())
            os.writeBytes(COMMAND_NEW_LINE)
            os.flush()
            os.writeBytes(COMMAND_EXIT)
            os.flush()
        } catch (e: Exception) {
            Log.e(TAG, "exec: ", e)
        }
        return process
    }
}
