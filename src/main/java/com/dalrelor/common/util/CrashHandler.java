/*
 * CrashHandler is one shared instance. init keeps the handler that was in place and installs this
 * one as the process-wide default. On an uncaught exception, saveCrash writes a report to a new
 * file under the app's files directory. Any failure while writing is only logged, and the
 * exception then goes to the earlier handler, if there was one.
 */
package com.dalrelor.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes each crash (time, app version, device, stack trace)
 * to files/crash/crash-&lt;time&gt;.log, then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, since the handler lives as long
        // as the process.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own previous one.
        if (previous != this) {
            defaultHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure in saveCrash is caught here, so the earlier handler still gets the
        // exception. This includes a crash that comes before init has set context.
        try {
            saveCrash(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "saveCrash: ", e);
        }
        // With no earlier handler, nothing more is done after the report is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // The file name includes milliseconds, so two crashes within the same second go to
        // separate files.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log");
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // try-with-resources closes and flushes the writer even when a print throws.
        try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            pw.println("app: " + context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")");
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + ")");
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        }
        // The path and the stack trace also go to logcat.
        Log.e(TAG, "crash saved to " + file, ex);
    }
}
