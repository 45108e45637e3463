/*
 * Before the application starts, stores an api host that start-up will find down, together with a
 * cached route list fetched from the stub server under hostConfig; start-up must then settle on
 * the stub server's URL.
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
 * The stored api host is down: start-up takes the route list it cached on an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupFallbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
        // The cached list is the stub's own response text, so the routes it holds lead back to the
        // stub server.
        String routes = Stub.get("/live-api/config/key_encryptDomain.json");
        TestApplication.beforeStart = context -> context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:9").putString("hostConfig", routes).commit();
    }

    @Test
    public void withTheServerDownTheCachedRouteListIsUsed() throws Exception {
        // apiUrl is read only after the connection flag is set.
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        assertEquals(Stub.server.url(), ServerConfig.apiUrl);
    }
}
