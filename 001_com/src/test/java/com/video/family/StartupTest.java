/*
 * Checks what the Application does by itself at start-up, with no activity launched. Each test
 * waits with Stub.await until a side effect appears (a stored api host, a downloaded index, a
 * sticky ad-tag event, a banner or a log file), then compares it with the stub server's data.
 */
package com.video.family;

import android.content.Context;

import com.video.family.banner.BannerManager;
import com.video.family.base.ApplicationLike;
import com.video.family.config.ServerConfig;
import com.video.family.event.MessageEvent;
import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The Application's start-up against the stub server: route selection, the custom index,
 * banners, ad tags and the log capture.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void startSelectsTheFirstRouteThatAnswersAndStoresIt() throws Exception {
        // Once the connection flag is set, the chosen URL must also be saved under apiHost in the
        // config preferences.
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        assertEquals(Stub.server.url(), ServerConfig.apiUrl);
        assertEquals(Stub.server.url(), Stub.prefs("config").getString("apiHost", ""));
    }

    @Test
    public void aNewerCustomIndexIsDownloadedAndItsVersionKept() throws Exception {
        // indexVer must come to equal the data file's modification time, and the cached copy must
        // match the file as UTF-8 text.
        long serverVersion = new File("stubs/data/index").lastModified();
        Stub.await(() -> PrefsHelper.getLong(app(), "indexVer") == serverVersion);
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/index").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(app().getCacheDir(), "index").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void bannersAndAdTagsFollowTheAreaBoxAndChannelRules() throws Exception {
        // The sticky MessageEvent's data is the list of ad tags that passed the rules, in order.
        Stub.await(() -> EventBus.getDefault().getStickyEvent(MessageEvent.class) != null);
        // "zhejiang" is for another area, "partner" for other distribution channels
        assertEquals(Arrays.asList("smallFish", "shafa"), EventBus.getDefault().getStickyEvent(MessageEvent.class).data);
        // Awaited until a banner exists; the two calls after it must both give the same title.
        Stub.await(() -> BannerManager.getInstance().nextBanner(app()) != null);
        // the banner for Zhejiang is left out, so the one banner comes round again
        assertEquals("精彩节目", BannerManager.getInstance().nextBanner(app()).title);
        assertEquals("精彩节目", BannerManager.getInstance().nextBanner(app()).title);
    }

    @Test
    public void theLogcatDumpStarts() throws Exception {
        // The log is the .log file in AppUtils' storage dir; the wait ends once it holds text
        // mentioning ServerConfig.
        File log = new File(AppUtils.getStorageDir(app()), ".log");
        Stub.await(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ServerConfig"));
        assertNotEquals(0, log.length());
    }
}
