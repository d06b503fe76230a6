/*
 * Wraps android.util.Log so that nothing is logged unless MainApplication.DEBUG is set; the
 * short-named methods all delegate to debug.
 */
package com.lornera.duilu.utils;

import android.util.Log;

import com.lornera.duilu.MainApplication;

/**
 * Logs only in debug builds (MainApplication.DEBUG).
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        if (MainApplication.DEBUG) {
            // String.valueOf turns a null message into "null" instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (MainApplication.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }
}
