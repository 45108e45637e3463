/*
 * Runs LauncherActivity against the server's welcome pictures and tells which picture shows by the
 * colour of one pixel. The first start shows the first picture with its countdown, logs the ad
 * tags it tried, and opens MainActivity when the countdown ends. The next start shows the kept
 * next picture and opens its link on OK. The second test plants a file that is not a picture and
 * checks that the launcher deletes it and forgets its address. Native graphics mode gives the
 * bitmaps real pixels to read.
 */
package com.video.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.video.family.base.ApplicationLike;
import com.video.family.player.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.callevik.util.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launcher: the server's welcome pictures, shown in turn with their countdown; the link of
 * a picture; the ad tags; a picture that cannot be shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    private static int shown(LauncherActivity launcher) {
        // Reads pixel (1, 1) of the launcher image's bitmap; the cast fails if the image holds no
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) launcher.findViewById(R.id.launcher_img)).getDrawable()).getBitmap();
        return bitmap.getPixel(1, 1);
    }

    @Before
    public void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void welcomePicturesComeInTurnWithTheirLinkThenTheMainScreen() throws Exception {
        // Waits until the app sees a network, so the launcher has none to wait for.
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // the first picture comes from the server, with its 3 s countdown
        Stub.await(() -> shown(launcher) == Color.rgb(30, 90, 160));
        assertTrue(App.texts(launcher.getWindow().getDecorView()).contains("3"));
        // the ad tags were tried in order; neither ad SDK had an ad
        List<String> tried = new ArrayList<>();
        // Collects, in logged order, the lines under tag test that start with tag:; subList(0, 2)
        // needs at least two of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            if (item.msg.startsWith("tag:")) {
                tried.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("tag:smallFish", "tag:shafa"), tried.subList(0, 2));
        // 3.1 s outlasts the 3 s countdown.
        App.advance(3100);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // the next start shows the next picture, kept from the last one; OK opens its link
        ActivityController<LauncherActivity> second = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Built after the first launcher has finished, so it reads what the first one kept.
        App.advance(200);
        assertEquals(Color.rgb(160, 90, 30), shown(second.get()));
        App.press(second.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent link = Shadows.shadowOf(second.get()).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW", link.getAction());
        assertEquals("welcome", link.getStringExtra("from"));
    }

    @Test
    public void aPictureThatCannotBeShownIsForgotten() throws Exception {
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        String url = "http://pic.family.example/broken.png";
        // The file goes where FileUtil places the cached picture for this address under /pic/, so
        // the launcher meets it as that address's picture.
        File broken = new File(FileUtil.getFilePath(RuntimeEnvironment.getApplication(), "/pic/", url));
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a picture".getBytes());
        // commit writes the preference at once, before the launcher is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).edit().putString("wel_url", url).commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits until the file is gone, then checks that the stored address no longer names it.
        Stub.await(() -> !broken.exists());
        assertFalse(url.equals(RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).getString("wel_url", "")));
    }
}
