/*
 * Static holder of remote settings. init only logs the int stored under "version" in the private
 * "remote" prefs, or 0 when none is stored. The getters return fixed values.
 */
package com.video.family.util;

import android.content.Context;

import com.callevik.util.Logger;

/**
 * The box's remote settings: the version the server last gave (prefs "remote"), the command that
 * captures the log for feedback, and the port of the page where channels are added.
 */
public class RemoteLoader {
    private static final int PORT = 8089;

    public static void init(Context context) {
        Logger.i("RemoteLoader", "remote version " + context.getSharedPreferences("remote", Context.MODE_PRIVATE).getInt("version", 0));
    }

    public static String getLogLevel() {
        return "logcat -v time";
    }

    public static int getPort() {
        return PORT;
    }
}
