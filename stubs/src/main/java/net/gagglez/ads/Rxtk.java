package net.gagglez.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the "XiaoYu" ad SDK, which is not served: it has no ad to give, so getAdvert
 * returns null and the callers go on without one.
 */
public class Rxtk {
    private static final Rxtk instance = new Rxtk();

    public static Rxtk getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public Controller getAdvert(Activity activity, int slot, Callback callback) {
        return null;
    }

    public Controller getAdvert(Activity activity, ViewGroup container, int slot, Callback callback) {
        return null;
    }
}
