/*
 * Sends every log call to android.util.Log at debug, info or error level. The many aliases all
 * come down to d, i or e, and calls without a tag use TAG. String.valueOf turns a null message
 * into the text "null".
 */
package com.callevik.util;

import android.util.Log;

/**
 * The app's one logger. Calls without a tag log under "Family".
 */
public class Logger {
    private static final String TAG = "Family";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * debug, log and logTagged log at debug level like d, info like i and error like e; only the
     * name differs.
     */
    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
