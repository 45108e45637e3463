/*
 * Eagerly created singleton whose current value is null until something sets it. getCurrent
 * returns that field directly, so callers must handle null.
 */
package com.video.family.util.app;

/**
 * What the app is busy with; while there is something, the launcher does not stay behind it.
 * Nothing is current unless set.
 */
public class AppState {
    private static final AppState instance = new AppState();

    private Object current;

    public static AppState getInstance() {
        return instance;
    }

    public Object getCurrent() {
        return current;
    }
}
