/*
 * Test helper that drives the app under Robolectric. launch grants storage permissions, waits for
 * the network flag and leaves touch mode. It then builds the launcher, polls for the activity it
 * starts, and builds MainActivity from that intent. advance, press and texts move time, send keys
 * and read the screen. Events collects every EventBus post. main holds the last launched
 * controller, so tests can drive its lifecycle.
 */
package com.video.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.family.base.ApplicationLike;
import com.video.family.player.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.video.view.VideoPlayerView;

/**
 * Runs the app as a person would: from the launcher to the main screen, pressing keys, with time
 * going by; and records what the app posts.
 */
public class App {
    public static ActivityController<MainActivity> main;

    /** From the launcher to the main screen playing its first channel. */
    public static MainActivity launch() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        // a TV box is driven by its remote, not by touch
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        // Polls up to 200 times at 100 ms of looper time each, about 20 seconds in all. If the
        // launcher starts nothing, next is still null below.
        for (int i = 0; i < 200 && next == null; i++) {
            advance(100);
            next = Shadows.shadowOf(launcher).getNextStartedActivity();
        }
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        VideoPlayerView video = main.get().findViewById(R.id.video);
        // Launch returns only once the player view reports a video width above 0.
        Stub.await(() -> video.getVideoWidth() > 0);
        return main.get();
    }

    /** Lets time go by on the main looper, with the background work running alongside. */
    public static void advance(long ms) throws Exception {
        // Time moves in slices of at most 50 ms, with a 5 ms real sleep after each so threads
        // outside the looper can progress; advance(120) idles 50, 50 and 20.
        for (long t = 0; t < ms; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            Thread.sleep(5);
        }
    }

    public static void press(Activity activity, int keyCode) {
        long now = SystemClock.uptimeMillis();
        // A down and an up with the same time and repeat count 0 make one short press. Idling
        // afterwards runs whatever the press posted.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views on screen, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count. Each parent is read before its children, depth
        // first, so the order follows the view tree.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Records the events the app posts. */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        public Events() {
            // Registering in the constructor means recording starts as soon as the object exists.
            EventBus.getDefault().register(this);
        }

        /**
         * Subscribing to Object receives every posted type. Posts can arrive on other threads,
         * hence the lock on posted.
         */
        @Subscribe
        public void onEvent(Object event) {
            synchronized (posted) {
                posted.add(event);
            }
        }

        /**
         * Maps each MessageEvent to its code and each Integer to itself in post order, skipping
         * other events.
         */
        public List<Integer> codes() {
            List<Integer> codes = new ArrayList<>();
            synchronized (posted) {
                for (Object event : posted) {
                    if (event instanceof com.video.family.event.MessageEvent) {
                        codes.add(((com.video.family.event.MessageEvent) event).code);
                    } else if (event instanceof Integer) {
                        codes.add((Integer) event);
                    }
                }
            }
            return codes;
        }

        public <T> List<T> of(Class<T> type) {
            List<T> list = new ArrayList<>();
            synchronized (posted) {
                for (Object event : posted) {
                    if (type.isInstance(event)) {
                        list.add(type.cast(event));
                    }
                }
            }
            return list;
        }

        public void clear() {
            synchronized (posted) {
                posted.clear();
            }
        }
    }
}
