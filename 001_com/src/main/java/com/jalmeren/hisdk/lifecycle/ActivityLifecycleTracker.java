/*
 * Logs each activity lifecycle callback with the package and class name, and reports a matching
 * event to EventReporter with status "Success" and no extra data. Configuration and memory
 * callbacks are only logged. getInstance makes one shared instance lazily, and register must be
 * called with the Application before any callback arrives.
 */
package com.jalmeren.hisdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalmeren.hisdk.event.EventReporter;
import com.callevik.util.Logger;

/**
 * @desc activity 生命周期监听类
 */

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public static ActivityLifecycleTracker instance;

    public static final String TAG = ActivityLifecycleTracker.class.getName();

    /**
     * Double-checked creation: the class lock is taken only while instance is null, so later calls
     * return without locking.
     */
    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
        return instance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    /**
     * Removes only the activity lifecycle callbacks; the component callbacks added by register
     * stay registered.
     */
    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivityCreated");

        // Each callback reports its own fixed event name, such as ACTIVITY_STARTE for started, and
        // consumers must match these exact strings.
        EventReporter.getInstance().report("ACTIVITY_CREATE", "Success", null);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivityStarted");

        EventReporter.getInstance().report("ACTIVITY_STARTE", "Success", null);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivityResumed");

        EventReporter.getInstance().report("ACTIVITY_RESUME", "Success", null);

    }

    @Override
    public void onActivityPaused(Activity activity) {

        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivityPaused");

        EventReporter.getInstance().report("ACTIVITY_PAUSE", "Success", null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivityStopped");

        EventReporter.getInstance().report("ACTIVITY_STOP", "Success", null);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivitySaveInstanceState");

        EventReporter.getInstance().report("ACTIVITY_SAVEINSTANCESTATE", "Success", null);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.logTagged(TAG, activity.getPackageName() + " " + activity.getLocalClassName() + " onActivityDestroyed");

        EventReporter.getInstance().report("ACTIVITY_DESTROYE", "Success", null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the orientation of the new configuration is logged.
        Logger.logTagged(TAG, "onConfigurationChanged  newConfig:" + newConfig.orientation);

    }

    @Override
    public void onTrimMemory(int level) {
        // The level argument is neither logged nor used.
        Logger.logTagged(TAG, "onTrimMemory");
    }

    @Override
    public void onLowMemory() {
        // Writes the same text as onTrimMemory, so the two calls look alike in the log.
        Logger.logTagged(TAG, "onTrimMemory");

    }
}
