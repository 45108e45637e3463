/*
 * Robolectric test of ChannelDbManager.initDb recovery. A good list is first set up, then the
 * default file is overwritten with non-database bytes, and a reload must still succeed with a
 * known channel. With both files deleted and the API unreachable, a reload must give exactly four
 * bundled channels and post a sticky ChannelListEvent with a notice.
 */
package com.video.family;

import android.content.Context;
import android.os.Build;

import com.video.family.base.ApplicationLike;
import com.video.family.config.ServerConfig;
import com.video.family.db.ChannelDbManager;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.ChannelListEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A channel list that cannot be opened: the backup is used, and with neither file nor server the
 * bundled list, with a notice for the network-error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListFallbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    /**
     * Collects the names of the channels the manager shows under its current categories, in its
     * order.
     */
    private static List<String> names(ChannelDbManager db) {
        List<String> names = new ArrayList<>();
        for (LiveChannel channel : db.getLocalChannels(db.getCategories())) {
            names.add(channel.name);
        }
        return names;
    }

    @Test
    public void theBackupAndThenTheBundledListStandIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        ChannelDbManager db = ChannelDbManager.getInstance(context);
        assertTrue(db.initDb());

        // the kept file is damaged and the server has nothing newer
        Files.write(new File(ChannelDbManager.getDefaultDbPath(context)).toPath(), "not a database".getBytes());
        assertTrue(db.initDb());
        assertTrue(names(db).contains("电影点播"));

        // no file and no server
        ServerConfig.apiUrl = "http://127.0.0.1:9";
        new File(ChannelDbManager.getDefaultDbPath(context)).delete();
        new File(ChannelDbManager.getDbPath(context, true)).delete();
        assertTrue(db.initDb());
        assertEquals(Arrays.asList("CCTV-1 综合", "CCTV-2 财经", "浙江卫视", "湖南卫视"), names(db));
        String message = EventBus.getDefault().getStickyEvent(ChannelListEvent.class).message;
        // The notice must begin with the host, its address, then the device model and an
        // underscore; the rest is left open.
        assertTrue(message, message.startsWith("127.0.0.1: 127.0.0.1\n" + Build.MODEL + "_"));
    }
}
