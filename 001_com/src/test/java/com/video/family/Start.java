package com.video.family;

import com.video.family.banner.BannerItem;
import com.video.family.banner.BannerManager;
import com.video.family.base.ApplicationLike;
import com.video.family.config.ServerConfig;
import com.video.family.event.MessageEvent;
import com.video.family.index.PlayerState;
import com.video.family.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the stub server, then the app under Robolectric, and prints what its
 * start-up did. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stub server at " + Stub.start().url());
    }

    @Test
    public void run() throws Exception {
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        System.out.println("api host: " + ServerConfig.apiUrl + ", log host: " + ServerConfig.logUrl);
        Stub.await(() -> EventBus.getDefault().getStickyEvent(MessageEvent.class) != null);
        System.out.println("ad tags: " + EventBus.getDefault().getStickyEvent(MessageEvent.class).data);
        Stub.await(() -> Stub.logged("Family", "version:") > 0);
        System.out.println("custom index version " + PrefsHelper.getLong(RuntimeEnvironment.getApplication(), "indexVer")
                + ": " + PlayerState.getInstance(RuntimeEnvironment.getApplication()).index);
        BannerItem banner = BannerManager.getInstance().nextBanner(RuntimeEnvironment.getApplication());
        System.out.println("first banner: " + (banner == null ? "none" : banner.title + " " + banner.img));
    }
}
