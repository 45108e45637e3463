package com.video.family.tinker;

import android.util.Log;

public class TinkerLogImpl implements com.tencent.tinker.lib.i11111ll.i111111l_2.i111111l_3 {
    /**
     * At 0 info, warning and error all print. Raising it above 2, 3 or 4 silences those levels in
     * turn.
     */
    private static int logLevel = 0;

    @Override
    public void i111111l(String tag, String msg, Object... objects) {
        // Null varargs skip String.format; an empty array is still formatted.
        if (logLevel <= 2)
            Log.i(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void i11111il(String tag, String msg, Object... objects) {
        if (logLevel <= 3)
            Log.w(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void i11111l1(String tag, String msg, Object... objects) {
        if (logLevel <= 4)
            Log.e(tag, objects != null ? String.format(msg, objects) : msg);
    }

    @Override
    public void i111111l(String tag, Throwable throwable, String msg, Object... objects) {
        // Ignores logLevel and always logs at error level with the stack trace appended.
        String message = null == objects ? msg : String.format(msg, objects);
        Log.e(tag, (null != message ? message : "") + "  " + android.util.Log.getStackTraceString(throwable));
    }
}
