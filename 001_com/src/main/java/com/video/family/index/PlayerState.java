/*
 * A process-wide singleton holding text read from the file index under the app's cache directory.
 * index stays empty until load() runs, and each load() reads the file again.
 */
package com.video.family.index;

import android.content.Context;

import com.callevik.util.FileUtil;

import java.io.File;

/**
 * Holds the custom index that IndexHelper keeps in cacheDir/index.
 */
public class PlayerState {
    private static PlayerState instance;

    private final Context context;
    public String index = "";

    private PlayerState(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's own context.
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayerState getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerState(context);
        }
        return instance;
    }

    public void load() {
        index = FileUtil.readFile(new File(context.getCacheDir(), "index"));
    }
}
