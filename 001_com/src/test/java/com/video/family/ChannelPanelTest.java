/*
 * Drives the main screen's channel panel with key presses, clicks and a stepped clock, then checks
 * what its lists show and what choosing a channel sends out. Each test launches its own
 * MainActivity through App.launch. The After hook destroys it unless the test has already done so.
 * All tests share the server that Stub.start starts once for the class. The rows and row helpers
 * read lists by view id and are also used by ControlsTest, GuideTest and HiddenChannelsTest, so a
 * change to what they return reaches those classes too.
 */
package com.video.family;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.video.family.entity.greendao.LiveChannel;
import com.video.family.player.adapter.ChannelListAdapter;
import com.video.family.player.MainActivity;
import com.video.family.util.PrefsHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The channel list panel: its columns and marks, choosing a channel, favourites, and the rows
 * that add channels.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    /**
     * The first test destroys the activity itself so it can check its adapter afterwards, so the
     * second destroy is skipped when the activity is already destroyed.
     */
    @After
    public void close() {
        if (!App.main.get().isDestroyed()) {
            App.main.pause().stop().destroy();
        }
    }

    /**
     * Returns one string per child the RecyclerView has laid out, in child order, each made by
     * joining the row's texts with spaces. Rows scrolled out of view are absent, so index 0 is the
     * first attached child, not necessarily adapter position 0.
     */
    static List<String> rows(MainActivity main, int list) {
        List<String> rows = new ArrayList<>();
        RecyclerView view = main.findViewById(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add(String.join(" ", App.texts(view.getChildAt(i))));
        }
        return rows;
    }

    /** A row of a list, once the list has laid it out. */
    static View row(MainActivity main, int list, int position) throws Exception {
        RecyclerView view = main.findViewById(list);
        // Polls until a holder exists for this adapter position, so a click or focus right after a
        // list change waits for the layout instead of failing on null.
        return Stub.awaitValue(() -> {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
            return holder != null ? holder.itemView : null;
        });
    }

    @Test
    public void thePanelListsChannelsAndPlaysTheChosenOne() throws Exception {
        MainActivity main = App.launch();
        // Set before the panel opens, so every channel row starts with its three-digit number,
        // e.g. "001 CCTV-1 综合 ", as the assertions below expect.
        PrefsHelper.putBoolean(main, "set_channel_no", true);
        // With the panel closed, OK opens it; the 200 ms advance lets its lists lay out before
        // they are read.
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        assertEquals(Arrays.asList("主列表", "省份频道", "分享码", "自建频道"), rows(main, R.id.program_roots));
        assertEquals(Arrays.asList("全部频道", "我的收藏", "省内频道", "央视频道", "卫视频道", "购物频道"), rows(main, R.id.program_types));
        List<String> channels = rows(main, R.id.program_channels);
        // The row text is passed as the failure message, so a failure shows what the first row
        // held.
        assertTrue(channels.get(0), channels.get(0).startsWith("001 CCTV-1 综合 "));
        assertTrue(channels.get(3).startsWith("022 湖南卫视"));
        // the channel playing is marked
        assertEquals(View.VISIBLE, row(main, R.id.program_channels, 0).findViewById(R.id.item_playing).getVisibility());
        assertEquals(View.GONE, row(main, R.id.program_channels, 1).findViewById(R.id.item_playing).getVisibility());

        // a long press makes a favourite, marked in the list and listed under 我的收藏; the row keeps the focus
        row(main, R.id.program_channels, 3).requestFocus();
        row(main, R.id.program_channels, 3).performLongClick();
        App.advance(100);
        assertEquals(View.VISIBLE, row(main, R.id.program_channels, 3).findViewById(R.id.item_channel_favor).getVisibility());
        assertTrue(row(main, R.id.program_channels, 3).hasFocus());
        row(main, R.id.program_types, 1).performClick();
        App.advance(100);
        // Under 我的收藏 the list opens with two header rows, so the one favourite sits at index 2
        // rather than 0.
        assertEquals("编辑收藏", rows(main, R.id.program_channels).get(0));
        assertEquals("已收藏1个频道", rows(main, R.id.program_channels).get(1));
        assertTrue(rows(main, R.id.program_channels).get(2).startsWith("022 湖南卫视"));

        // Created just before the click, so it sees only events from here on; index 0 and 1 below
        // are the two plays this test causes.
        App.Events events = new App.Events();
        row(main, R.id.program_channels, 2).performClick();
        App.advance(300);
        assertEquals("湖南卫视", events.of(LiveChannel.class).get(0).name);
        // The panel's visibility is read on the parent of the roots list, which is hidden once a
        // channel is chosen.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.program_roots).getParent()).getVisibility());
        // channel up now walks the favourites: the one favourite again
        App.press(main, KeyEvent.KEYCODE_DPAD_UP);
        App.advance(300);
        assertEquals("湖南卫视", events.of(LiveChannel.class).get(1).name);

        // the playing mark's animation ends with the screen
        ChannelListAdapter adapter = (ChannelListAdapter) ((RecyclerView) main.findViewById(R.id.program_channels)).getAdapter();
        // Checked before and after destroy: the adapter holds an animator while the screen lives
        // and drops it when the activity is torn down.
        assertNotNull(adapter.playingAnimator);
        App.main.pause().stop().destroy();
        assertNull(adapter.playingAnimator);
    }

    @Test
    public void thePanelOpensOnThePlayingChannelWithItsGuide() throws Exception {
        MainActivity main = App.launch();
        App.Events events = new App.Events();
        // Channel up before the panel opens gives the panel a channel other than the first to open
        // on; waiting for the LiveChannel event confirms the switch happened.
        App.press(main, KeyEvent.KEYCODE_DPAD_UP);
        Stub.await(() -> !events.of(LiveChannel.class).isEmpty());
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        // The guide arrives later than the panel, so the size check runs first and keeps get(0)
        // from throwing on an empty list.
        Stub.await(() -> rows(main, R.id.program_epg).size() > 0 && rows(main, R.id.program_epg).get(0).contains("经济半小时"));
        App.advance(200);
        // findFocus searches the whole window, so this checks that the panel put focus on the
        // playing channel's row.
        assertTrue(App.texts(main.getWindow().getDecorView().findFocus()).contains("CCTV-2 财经"));
        assertTrue(rows(main, R.id.program_epg).get(0).contains("经济半小时"));
        // titles in quotes, in CNTV's guide and in SunTV's
        row(main, R.id.program_channels, 2).requestFocus();
        Stub.await(() -> rows(main, R.id.program_epg).toString().contains("\"足球之夜\""));
        row(main, R.id.program_channels, 3).requestFocus();
        Stub.await(() -> rows(main, R.id.program_epg).toString().contains("\"天天向上\""));

        // 显示频道号 turned on in the menu while the panel is closed numbers every row when it opens again
        App.press(main, KeyEvent.KEYCODE_BACK);
        App.press(main, KeyEvent.KEYCODE_MENU);
        App.advance(100);
        row(main, R.id.menu_tabs, 5).performClick();
        App.advance(100);
        row(main, R.id.menu_options, 2).performClick();
        App.press(main, KeyEvent.KEYCODE_MENU);
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        for (String channel : rows(main, R.id.program_channels)) {
            // Three digits and then a space, e.g. "022 湖南卫视"; the row is used as the failure
            // message.
            assertTrue(channel, channel.matches("\\d{3} .*"));
        }
        assertTrue(App.texts(main.getWindow().getDecorView().findFocus()).contains("CCTV-2 财经"));
    }

    @Test
    public void theAddRowsOpenTheSharePanelsWithTheLocalAddress() throws Exception {
        MainActivity main = App.launch();
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        // Row 2 of the roots is 分享码 in the order asserted in the first test; its list holds only
        // the add row.
        row(main, R.id.program_roots, 2).performClick();
        App.advance(100);
        assertEquals(Arrays.asList("添加分享频道"), rows(main, R.id.program_channels));
        row(main, R.id.program_channels, 0).performClick();
        App.advance(100);
        // Reads every text in the window holding the share panel and expects an http address of
        // dotted digits on port 8089 ending in index.html.
        String address = App.texts(main.findViewById(R.id.share_add_address).getRootView()).toString();
        assertTrue(address, address.matches(".*http://[0-9.]+:8089/index.html.*"));
    }
}

