/*
 * Routes tagged log calls either to a log4j file logger or to Android's Log. init stores the
 * directory, sets up a daily file appender through CustomLogConfigurator and obtains the logger.
 * After that, d, i, w and e write through log4j unless useAndroidLog is set; before init, or with
 * that flag set, they fall through to Log. v always goes to Log. Messages bound for the file are
 * prefixed with the tag and cut to 2048 characters.
 */
package com.c019.log;

import android.util.Log;

import com.c019.log.dailyLog4j.CustomLogConfigurator;
import com.c019.log.dailyLog4j.DatePatternType;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MLog {
    private static final int MAX_KEEP_DAY = 10;
    private static final int MAX_LOG_FILE = 10;
    private static final long MAX_SIZE = 3145728;
    private static final int MSG_MAX_LEN = 2048;
    private static final String TAG = "MLog";
    /**
     * Volatile so that a thread which sees true also sees the logger assigned before it in init.
     */
    private static volatile boolean inited;
    private static String logPath;
    private static Logger logger;
    /**
     * When true, every level goes to Android's Log even after init.
     */
    public static boolean useAndroidLog;

    /**
     * The log file path is logsDir + tag + ".log" with no separator added, so logsDir
     * "/data/logs/" and tag "app" give "/data/logs/app.log".
     */
    public static void init(String logsDir, String tag) {
        logPath = logsDir;
        configLog(logsDir, tag, true);
        logger = Logger.getLogger("GateFace");
        // Set last, because callers may only take the log4j path once the logger is assigned.
        inited = true;
        Log.d("MLog", "init " + logsDir + " " + tag);
    }

    public static String logPath() {
        return logPath;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!useAndroidLog && inited) {
            logger.debug(tag + ": " + subMsgIfNeed(msg));
        } else {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (!useAndroidLog && inited) {
            logger.debug(tag + ": " + subMsgIfNeed(msg), t);
        } else {
            Log.d(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (!useAndroidLog && inited) {
            logger.info(tag + ": " + subMsgIfNeed(msg));
        } else {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (!useAndroidLog && inited) {
            logger.info(tag + ": " + subMsgIfNeed(msg), throwable);
        } else {
            Log.i(tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg) {
        if (!useAndroidLog && inited) {
            logger.warn(tag + ": " + subMsgIfNeed(msg));
        } else {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!useAndroidLog && inited) {
            logger.warn(tag + ": " + subMsgIfNeed(msg), tr);
        } else {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * On the log4j path the tag itself is the message, with no colon and no truncation.
     */
    public static void w(String tag, Throwable tr) {
        if (!useAndroidLog && inited) {
            logger.warn(tag, tr);
        } else {
            Log.w(tag, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (!useAndroidLog && inited) {
            logger.error(tag + ": " + subMsgIfNeed(msg));
        } else {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (!useAndroidLog && inited) {
            logger.error(tag + ": " + subMsgIfNeed(msg), t);
        } else {
            Log.e(tag, msg, t);
        }
    }

    /**
     * Applies only to log4j output: a 5000-character message keeps its first 2048 characters,
     * while Android's Log receives the full text.
     */
    private static String subMsgIfNeed(String msg) {
        return msg.length() > 2048 ? msg.substring(0, 2048) : msg;
    }

    private static void configLog(String logsDir, String logName, boolean appendTag) {
        CustomLogConfigurator configurator = new CustomLogConfigurator();
        configurator.setFileName(logsDir + logName + ".log");
        configurator.setRootLevel(Level.DEBUG);
        configurator.setUseFileAppender(appendTag);
        configurator.setLevel("org.apache", Level.ERROR);
        // The process id is read once here and fixed into each line's layout, ahead of the level
        // and the message.
        configurator.setFilePattern("%d{yyyy-MM-dd HH:mm:ss.SS} " + android.os.Process.myPid() + "/%p/%m%n");
        configurator.setUseDailyFileAppender(true);
        configurator.setKeepDays(10);
        configurator.setDatePatternType(DatePatternType.TOP_OF_DAY);
        configurator.setImmediateFlush(true);
        configurator.configure();
    }
}
