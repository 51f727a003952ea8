package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for Bugly crash reporting. initCrashReport installs a default uncaught-exception
 * handler that writes the report to files/bugly/crash-<millis>.txt instead of uploading it, logs
 * it under the tag "CrashReport", then hands the exception on to the previous handler.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String m_appId = null;
    private static Context m_context = null;
    private static Thread.UncaughtExceptionHandler m_handler = null;
    private static Thread.UncaughtExceptionHandler m_previous = null;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "initCrashReport(" + appId + ", " + isDebug + ")");
        m_appId = appId;
        m_context = context;
        // A repeated init only updates the app id and context, so the handler is not chained twice.
        if (m_handler != null && Thread.getDefaultUncaughtExceptionHandler() == m_handler) {
            return;
        }
        m_previous = Thread.getDefaultUncaughtExceptionHandler();
        m_handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                writeReport(thread, throwable);
                if (m_previous != null) {
                    m_previous.uncaughtException(thread, throwable);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(m_handler);
    }

    private static void writeReport(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        String report = "app id: " + m_appId + "\nthread: " + thread.getName() + "\n" + trace;
        File dir = new File(m_context.getFilesDir(), "bugly");
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(report.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            Log.i(TAG, "crash report " + file.getPath());
        } catch (IOException e) {
            Log.i(TAG, "crash report not written: " + e);
        }
        Log.i(TAG, report);
    }
}
