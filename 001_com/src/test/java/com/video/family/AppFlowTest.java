package com.video.family;

import android.content.Intent;
import android.os.Looper;

import com.video.family.base.ApplicationLike;
import com.video.family.player.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import app.video.view.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @Test
    public void launcherThenMainPlays() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = Shadows.shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        VideoPlayerView video = main.findViewById(R.id.video);
        Stub.await(() -> video.getVideoWidth() > 0);
        System.out.println("playing " + video.getVideoWidth());
    }
}
