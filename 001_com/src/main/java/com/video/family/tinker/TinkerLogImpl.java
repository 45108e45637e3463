/*
 * Sends Tinker's log calls to android.util.Log. Each level method checks the static logLevel
 * threshold, then formats msg with its arguments.
 */
package com.video.family.tinker;

import android.util.Log;

public class TinkerLogImpl implements com.tencent.tinker.lib.util.TinkerLog.TinkerLogImp {
    /**
     * At 0 every level prints. Raising it above 0, 1, 2, 3 or 4 silences verbose, debug, info,
     * warning and error in turn.
     */
    private static int logLevel = 0;

    @Override
    public void v(String tag, String msg, Object... objects) {
        // A call with no extra arguments passes an empty array, not null, so msg is still run
        // through String.format.
        if (logLevel <= 0)
            Log.v(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void d(String tag, String msg, Object... objects) {
        if (logLevel <= 1)
            Log.d(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void i(String tag, String msg, Object... objects) {
        if (logLevel <= 2)
            Log.i(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
        if (logLevel <= 3)
            Log.w(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
        if (logLevel <= 4)
            Log.e(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable throwable, String msg, Object... objects) {
        String message = null == objects ? msg : String.format(msg, objects);
        // A null message becomes empty, so the output is the text, two spaces, then the full stack
        // trace.
        Log.e(tag, (null != message ? message : "") + "  " + android.util.Log.getStackTraceString(throwable));
    }
}
