/*
 * Test helpers for the fake server and for waiting on app work. start runs the StubServer and
 * points the JVM's HTTP proxy at it. It also hands TestApplication a setup that writes the
 * server's address into the app's "config" preferences before the app starts. await and awaitValue
 * poll a condition and drain the main looper between polls, so results that background threads
 * post to the main thread reach the app while the test waits.
 */
package com.video.family;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Test helpers: the stub server with the JVM pointed at it, and waiting for the app's
 * background work while the main looper runs.
 */
public class Stub {
    /**
     * Stays null until start runs, and get and the apiHost setup both read it, so start must come
     * first.
     */
    public static StubServer server;

    /**
     * Starts the stub server on a free port; host names the app has built in reach it through the
     * JVM's proxy settings, and the app's api host setting names it.
     */
    public static StubServer start() throws Exception {
        // Port 0 lets the system pick a free port. The data folder is resolved against the working
        // directory.
        server = new StubServer(new File("stubs/data")).start(0);
        // The standard http.proxyHost applies to plain http only. The default http.nonProxyHosts
        // covers localhost and 127.*, so requests to the server's own address bypass the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.url().replaceAll(".*:", "")));
        // TestApplication.onCreate applies this ahead of the app's own startup, so it only affects
        // an application created after this call.
        TestApplication.beforeStart = new TestApplication.Setup() {
            @Override
            public void apply(Context context) {
                // commit writes synchronously, so the value is in place before super.onCreate
                // continues.
                context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit()
                        .putString("apiHost", server.url()).commit();
            }
        };
        return server;
    }

    /** The settings of the box, as the app keeps them. */
    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /** What the stub server answers at a path. */
    public static String get(String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.url() + path).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole stream a single token, so next() returns the full
            // body.
            return in.useDelimiter("\\A").next();
        }
    }

    /** How many times the app has logged a message containing text under tag. */
    public static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    /** Waits for a value other than null. */
    public static <T> T awaitValue(Callable<T> value) throws Exception {
        Object[] found = new Object[1];
        // A one-element array lets the lambda record the last value it computed, since a lambda
        // cannot assign a local variable.
        await(() -> (found[0] = value.call()) != null);
        @SuppressWarnings("unchecked") T result = (T) found[0];
        return result;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed poll, so a condition that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the tasks posted to the main looper; without this, results handed to the main
            // thread would never arrive.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Drains once more, so main-thread work posted just before the condition became true also
        // runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
