/*
 * Appends text lines to one log file and rotates it into numbered backups once it reaches 10 MiB.
 * init sets the folder and file name and makes sure the file exists. writeLine lazily builds the
 * File, creating missing parent folders, and checks the size before each append. backupLog moves
 * older backups up one index and drops small ones, and only then renames the live file to backup
 * 1.
 */
package com.c019.log.logcat

import android.os.Environment
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

internal object LogFileWriter {

    private const val TAG = "LogFileWriter"

    //日志路径
    private var logcatPath = Environment.getExternalStorageDirectory().absolutePath + "/test/log/"

    //日志文件 file path: logcatPath+logFile
    private var logFile = "logcat.log"

    //日志文件最大大小
    private const val MAX_FILE_SIZE = 10 * 1024 * 1024

    //不超过该大小(100K)的日志备份直接删除
    private const val MIN_FILE_SIZE = 100 * 1024

    //日志最大保存10份
    private const val MAX_FILE_NUM = 10

    /**
     * Cached target file, rebuilt from logcatPath plus logFile whenever it is null; init clears
     * it, and so does a failed write.
     */
    private var file: File? = null

    fun init(logPath: String, logFile: String) {
        this.logcatPath = logPath
        this.logFile = logFile
        // Clearing the cache makes the next write build its File from the new path.
        file = null
        val fFile = File(logcatPath + LogFileWriter.logFile)
        if (!fFile.exists())
            writeLine("")
    }

    fun writeLine(line: String) {
        if (file == null) {
            file = File(logcatPath + logFile)
            file?.let {
                val parentFile = it.parentFile
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs()
                }
            }
        }
        file?.let {
            // After backupLog renames the file, this File object still names the same path, so the
            // append below opens a new empty file there.
            if (it.length() >= MAX_FILE_SIZE) {
                backupLog(it)
            }
            var bw: BufferedWriter? = null
            try {
                bw = BufferedWriter(OutputStreamWriter(FileOutputStream(it, true)))
                bw.write(line)
                bw.newLine()
                bw.flush()
            } catch (e: IOException) {
                Log.e(TAG, "writeLine: ", e)
                file = null
            } finally {
                bw?.close()
            }
        }
    }

    private fun backupLog(logFile: File) {
        //备份索引依次后移,删除索引最大的日志备份
        for (i in (MAX_FILE_NUM - 1) downTo 1) {
            val fileTmp = File(logFile.absolutePath + "." + i)
            if (fileTmp.exists()) {
                if (fileTmp.length() <= MIN_FILE_SIZE) {
                    fileTmp.delete()
                } else {
                    val fileRename = File(logFile.absolutePath + "." + (i + 1))
                    if (fileRename.exists()) {
                        fileRename.delete()
                    }
                    fileTmp.renameTo(fileRename)
                }
            }
        }
        logFile.renameTo(File(logFile.absolutePath + "." + 1))
    }
}
