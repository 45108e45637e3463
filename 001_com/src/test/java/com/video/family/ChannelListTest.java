/*
 * Robolectric test of the downloaded channel list. After initDb, the stored version must equal the
 * served file's modification time and the backup must be non-empty. Categories, visible channels,
 * one channel's parsed fields and the settings menu are then compared with fixed lists. Finally,
 * turning on showHideChannel must reveal the hidden entries.
 */
package com.video.family;

import android.content.Context;

import com.video.family.base.ApplicationLike;
import com.video.family.db.ChannelDbManager;
import com.video.family.entity.LiveType;
import com.video.family.entity.SettingType;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.util.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The channel list from the server: downloaded when newer, kept with a backup, and read through
 * the area, device and distribution-channel rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // LiveType and LiveChannel are named by name; anything else is cast to SettingType and
            // named by title, so another type throws ClassCastException.
            names.add(item instanceof LiveType ? ((LiveType) item).name : item instanceof LiveChannel ? ((LiveChannel) item).name : ((SettingType) item).title);
        }
        return names;
    }

    @Test
    public void aNewerListIsDownloadedKeptAndReadThroughTheRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        ChannelDbManager db = ChannelDbManager.getInstance(context);
        assertTrue(db.initDb());
        // The served file's modification time serves as the list version, so a later timestamp
        // means a newer list.
        assertEquals(new File("stubs/data/channels.sql").lastModified(), db.getDbVersion());
        assertTrue(new File(ChannelDbManager.getDbPath(context, true)).length() > 0);

        ArrayList<LiveType> categories = db.getCategories();
        // "全部频道" is kept aside, "浙江专区" is for another area
        assertEquals(Arrays.asList("省内频道", "央视频道", "卫视频道", "购物频道"), names(categories));
        // 浙江卫视 is for another area; 湖南卫视's area rule is for another distribution channel,
        // and CCTV-2's code_area "0" is no rule
        ArrayList<LiveChannel> channels = db.getLocalChannels(categories);
        assertEquals(Arrays.asList("CCTV-1 综合", "CCTV-2 财经", "CCTV-5 体育", "湖南卫视", "电影点播", "好物购物"), names(channels));
        assertTrue(db.hasHiddenChannels);

        LiveChannel cctv1 = channels.get(0);
        assertEquals("1", cctv1.code);
        assertEquals(1, cctv1.rank);
        // Each url keeps its label after a $, and the third has an empty label. All urls carry the
        // server's address.
        assertArrayEquals(new String[]{Stub.server.url() + "/live/cctv1$高清", Stub.server.url() + "/live/cctv1sd$标清", Stub.server.url() + "/live/cctv1$"}, cctv1.urls);
        assertArrayEquals(new String[]{Stub.server.url() + "/ts/cctv1"}, cctv1.aliases);
        assertEquals(Arrays.asList("央视频道", "C"), names(cctv1.types));
        assertEquals(2, channels.get(4).level);

        assertEquals(Arrays.asList("解码方式", "画面比例", "换源", "关于"), names(db.getSettings()));

        PrefsHelper.putBoolean(context, "showHideChannel", true);
        // With hidden entries shown, seven channels instead of six and five categories instead of
        // four are read; their order is not checked.
        assertEquals(7, db.getLocalChannels(db.getCategories()).size());
        assertEquals(5, db.getCategories().size());
    }
}
