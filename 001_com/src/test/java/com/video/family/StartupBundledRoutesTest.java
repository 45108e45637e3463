/*
 * Before the application starts, stores an api host that start-up will find down, with no cached
 * route list, then checks which api URL start-up settled on.
 */
package com.video.family;

import android.content.Context;

import com.video.family.base.ApplicationLike;
import com.video.family.config.ServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The stored api host is down and no route list is cached: start-up takes the bundled one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupBundledRoutesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
        // Set in @BeforeClass, so the stored host is already in place when the runner creates the
        // application for the test.
        TestApplication.beforeStart = context -> context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:9").commit();
    }

    @Test
    public void withoutACachedListTheBundledOneIsUsed() throws Exception {
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        // config.json names a fixed host, which the JVM's proxy setting leads to the stub server
        assertEquals("http://primary.service.example", ServerConfig.apiUrl);
    }
}
