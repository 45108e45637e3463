/*
 * Eagerly created process-wide singleton. init keeps the application context of whatever context
 * it is given, so an Activity passed in is not retained.
 */
package com.video.family.util;

import android.content.Context;

/**
 * The main screen's services; ChannelInfo is what a shop notice (1011) carries.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    private Context context;

    public static class ChannelInfo {
        public String name;
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
