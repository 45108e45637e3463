/*
 * Builds and shows the reminder dialog when run, naming the programme in its text and passing the
 * callback to it. ReserveScheduler posts it on the main thread.
 */
package com.video.family.reserve;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.video.family.base.ResultCallback;

/**
 * The reminder of a reserved programme: a dialog naming it, whose confirmation goes to the
 * callback.
 */
public class ReserveTask implements Runnable {
    private final Context context;
    private final String name;
    private ResultCallback callback;

    public ReserveTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Must be set before run, because run hands the dialog whatever this field holds at that
     * moment, including null.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ReserveDialog dialog = new ReserveDialog(context, "您预约的节目《" + name + "》开始了，是否前往观看？");
        // shown over whatever is on screen, from a receiver's context
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setClickListener(callback);
        dialog.show();
    }
}
