/*
 * Builds an uncaught-exception handler that turns a crash into a plain-text report with the stack
 * trace plus device and firmware fields. The handler logs the exception, appends the report to the
 * crash log file and ends the process. When an activity was given, it starts
 * AuthenticationMainActivity and finishes that activity before the kill. Nothing happens until a
 * caller installs the handler field on a thread.
 */
package com.obvetra.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obvetra.citizen.reporting.AuthenticationMainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler that builds a text report with stack trace, device and firmware details. It
 * writes the report to the log file and ends the process; given an activity, it first starts
 * AuthenticationMainActivity from it.
 */
public class ExceptionHandelUtil {

    private String LINE_SEPARATOR = "\n\r";

    /**
     * Null when built with the no-argument constructor; the handler then starts no screen and only
     * writes the report and ends the process.
     */
    private final Activity activity;

    public ExceptionHandelUtil() {
        this(null);
    }

    public ExceptionHandelUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Created with the instance, so it uses this instance's activity.
     */
    public Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
    {
        public void uncaughtException(Thread thread, Throwable ex)
        {
            StringWriter stackTrace = new StringWriter();
            // The full trace, including any chained causes, is captured as text for the report.
            ex.printStackTrace(new PrintWriter(stackTrace));
            StringBuilder errorReport = new StringBuilder();
            errorReport.append("************ CAUSE OF ERROR ************\n\n");
            errorReport.append(stackTrace.toString());

            errorReport.append("\n************ DEVICE INFORMATION ***********\n");
            errorReport.append("Brand: ");
            errorReport.append(Build.BRAND);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Device: ");
            errorReport.append(Build.DEVICE);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Model: ");
            errorReport.append(Build.MODEL);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Id: ");
            errorReport.append(Build.ID);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Product: ");
            errorReport.append(Build.PRODUCT);
            errorReport.append(LINE_SEPARATOR);

            errorReport.append("\n************ FIRMWARE ************\n");
            errorReport.append("SDK: ");
            // Build.VERSION.SDK holds the API level as a string.
            errorReport.append(Build.VERSION.SDK);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Release: ");
            errorReport.append(Build.VERSION.RELEASE);
            errorReport.append(LINE_SEPARATOR);
            errorReport.append("Incremental: ");
            errorReport.append(Build.VERSION.INCREMENTAL);
            errorReport.append(LINE_SEPARATOR);

            // Goes to logcat with the throwable as well as into the file report below.
            Log.e("Application", "Uncaught exception is: ", ex);
            // The report is written before the process is killed below, because nothing after
            // killProcess runs.
            FileUtil.WriteToLogFile(errorReport.toString(), activity);
            // The sign-in screen is requested before the process is killed.
            if (activity != null) {
                activity.startActivity(new Intent(activity.getBaseContext(), AuthenticationMainActivity.class));
                activity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    };
}
