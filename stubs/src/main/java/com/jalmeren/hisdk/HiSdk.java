package com.jalmeren.hisdk;

import android.app.Application;
import android.content.Context;

import com.jalmeren.hisdk.lifecycle.ActivityLifecycleTracker;
import com.jalmeren.hisdk.utils.AppContext;

/**
 * Stand-in for the entry class of the launcher/exit ad SDK ("shafa"), which is not served. It
 * starts the SDK parts that are in the project (the application holder and the activity tracker)
 * and talks to no ad server.
 */
public class HiSdk {

    public static void init(Context context, int mode, String appKey) {
        Application application = (Application) context.getApplicationContext();
        AppContext.setApplication(application);
        ActivityLifecycleTracker.getInstance().register(application);
    }

    public static void exit() {
        Application application = AppContext.getApplication();
        if (application != null) {
            ActivityLifecycleTracker.getInstance().unregister(application);
        }
    }
}
