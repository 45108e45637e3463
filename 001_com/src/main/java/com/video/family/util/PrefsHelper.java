/*
 * Static wrappers around SharedPreferences: every typed getter and setter uses the "setting" file
 * opened in MODE_MULTI_PROCESS, and every setter writes with apply(). With a null Context the
 * setters do nothing and the getters return a fixed fallback: false, "" or 0, not the default the
 * caller passed.
 */
package com.video.family.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp 操作类
 */
public class PrefsHelper {

    /**
     * Name of the preferences file used by every typed accessor.
     */
    private static final String SETTING_FILE_NAME = "setting";

    public static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, SETTING_FILE_NAME);
    }

    /**
     * Returns null for a null context, which every typed accessor checks before use.
     */
    public static SharedPreferences getPreferences(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // In MODE_MULTI_PROCESS the framework rereads the file when it is opened again, so values
        // written by another process can be seen.
        return context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right after this call already sees the new value in this process.
            editor.apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * With a null context or preferences the && chain yields false, not defaultValue; for example
     * getBoolean(null, key, true) returns false.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return context != null && sharedPreferences != null && sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * A null context yields "" instead of defaultVal.
     */
    public static String getString(Context context, String key, String defaultVal) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return context != null && sharedPreferences != null ? sharedPreferences
                .getString(key, defaultVal) : "";
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (context != null && sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * A null context yields 0 instead of defaultValue.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return context != null && sharedPreferences != null ? sharedPreferences
                .getInt(key, defaultValue) : 0;
    }

    public static int getInt(Context context, String key) {
        return context != null ? getInt(context, key, 0) : 0;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (context != null && sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * defaultValue is an int widened to long before it is passed to SharedPreferences.getLong.
     */
    public static long getLong(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return context != null && sharedPreferences != null ? sharedPreferences
                .getLong(key, defaultValue) : 0;
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

}
