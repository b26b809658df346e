/*
 * Static logging helpers that write every message under the tag "smsdk" through android.util.Log.
 * Most methods are aliases: the info-level ones end in Log.i, the debug ones in Log.d, the error
 * ones in Log.e, and logWarn in Log.w. Every stack-trace method returns the same full text that
 * getStackTrace builds.
 */
package com.weldania.smsdk.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK logging under one tag, and the stack-trace formatters the callers use.
 */
public class LogUtils {
    private static final String TAG = "smsdk";

    public static void e(Object msg) {
        // String.valueOf turns null into the text "null" rather than throwing, so a null message
        // still gets logged.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        d(msg);
    }

    public static void logDebug(Object msg) {
        d(msg);
    }

    public static void info(Object msg) {
        i(msg);
    }

    public static void logInfo(Object msg) {
        i(msg);
    }

    public static void logWarn(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        e(msg);
    }

    public static void logError(Object msg) {
        e(msg);
    }

    public static void printException(Throwable t) {
        e(getStackTrace(t));
    }

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            // A null throwable yields an empty string, so printException(null) logs an empty
            // message.
            return "";
        }
        StringWriter writer = new StringWriter();
        // printStackTrace writes the exception's message and its whole cause chain, not just the
        // frames.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getStackTraceString(Throwable t) {
        return getStackTrace(t);
    }

    public static String getExceptionInfo(Throwable t) {
        return getStackTrace(t);
    }

    public static String getExceptionString(Throwable t) {
        return getStackTrace(t);
    }

    public static String stackTraceOf(Throwable t) {
        return getStackTrace(t);
    }

    public static String stackTraceToString(Throwable t) {
        return getStackTrace(t);
    }

    public static String formatLog(Throwable t) {
        return getStackTrace(t);
    }

    public static String formatException(Throwable t) {
        return getStackTrace(t);
    }

    public static String describe(Throwable t) {
        return getStackTrace(t);
    }
}
