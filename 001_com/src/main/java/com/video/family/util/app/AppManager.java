/*
 * A single instance is created when the class loads and is shared through getInstance.
 */
package com.video.family.util.app;

/**
 * The app's screens as a whole, started by the launcher.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void init() {
    }
}
