/*
 * Starts the app with no active network and checks that the launcher shows its waiting text. It
 * then connects an Ethernet network and checks that the launcher goes on to MainActivity.
 */
package com.video.family;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.video.family.player.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The box starts offline: the launcher waits for the network, then goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherOfflineTest {

    @BeforeClass
    public static void startOffline() throws Exception {
        Stub.start();
        TestApplication.Setup server = TestApplication.beforeStart;
        // Keeps the previous setup and runs it first, then clears the active network before the
        // app starts.
        TestApplication.beforeStart = context -> {
            server.apply(context);
            Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        };
    }

    @Test
    public void theLauncherWaitsForTheNetwork() throws Exception {
        // Storage permissions are granted before the launcher is built, as in LauncherTest.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 2.5 s on the clock gives the launcher time to show the waiting text.
        App.advance(2500);
        assertTrue(App.texts(launcher.getWindow().getDecorView()).contains("等待网络初始化..."));

        // A connected Ethernet network becomes the active one, so the launcher's next check finds
        // it.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Polls, advancing 200 ms each time, until the launcher has started an activity; peek
        // leaves it queued for the get below.
        Stub.await(() -> {
            App.advance(200);
            return Shadows.shadowOf(launcher).peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
