/*
 * Reads display density, screen size and orientation from the Application held by AppContext, and
 * returns a fixed fallback when any read fails.
 */
package com.jalmeren.hisdk.utils;

import android.content.res.Configuration;

public final class DisplayUtils {
    public static float getDensity() {
        try {
            // Before AppContext.setApplication runs, the null Application throws here and 0 is
            // returned, so a dp conversion that uses this value gives 0.
            return AppContext.getApplication().getResources().getDisplayMetrics().density;
        } catch (Throwable ex) {
            return 0f;
        }
    }

    public static int getScreenWidth() {
        try {
            // As with the height below, 0 means the metrics could not be read, not that the screen
            // has that size.
            return AppContext.getApplication().getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable ex) {
            return 0;
        }
    }

    public static int getScreenHeight() {
        try {
            return AppContext.getApplication().getResources().getDisplayMetrics().heightPixels;
        } catch (Throwable ex) {
            return 0;
        }
    }

    public static boolean isLandscape() {
        try {
            return AppContext.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Throwable ex) {
            // landscape is assumed when the configuration cannot be read
            return true;
        }
    }
}
