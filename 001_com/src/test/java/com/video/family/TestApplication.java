/*
 * The test Application. It clears two ApplicationLike flags, runs the optional beforeStart hook
 * against itself, and only then starts the real app. Glide is set up at the end.
 */
package com.video.family;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.video.family.base.ApplicationLike;
import com.video.family.tinker.BaseApplication;

/**
 * The app's own Application, with the settings a test makes on the box before the program
 * starts (which server it talks to, what it remembers from an earlier run).
 */
public class TestApplication extends BaseApplication {
    /**
     * apply may throw any exception, so a hook can do I/O. onCreate wraps whatever it throws.
     */
    public interface Setup {
        void apply(Context context) throws Exception;
    }

    /**
     * The hook is static and is never cleared here, so once set it runs for every later
     * application in the JVM.
     */
    public static Setup beforeStart;

    @Override
    public void onCreate() {
        // A new process starts with the flags of the last run cleared.
        ApplicationLike.NET_CONNECTED = false;
        ApplicationLike.HAS_LAUNCHER = false;
        try {
            if (beforeStart != null) {
                beforeStart.apply(this);
            }
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so a failing hook aborts app startup as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // Set up once for the JVM, as once for a process: work an earlier test left running
        // that reaches Glide then finds it ready, not set up with that test's gone context.
        Glide.get(this);
    }
}
