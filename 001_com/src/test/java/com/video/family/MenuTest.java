/*
 * Opens the main activity's settings menu with the menu key, clicks tab and option rows through
 * ChannelPanelTest's row helpers, and checks what each choice stores in preferences, does to the
 * player or posts on the event bus. choose() pairs a tab click with an option click and advances
 * the clock after each, so the option list is rebuilt and the choice applied before anything is
 * checked. Each test launches its own activity and @After tears App.main down.
 */
package com.video.family;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.callevik.util.AppDataCleaner;
import com.video.family.event.MessageEvent;
import com.video.family.player.MainActivity;
import com.video.family.util.PrefsHelper;
import com.video.family.video.player.MediaPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.video.view.VideoPlayerView;

import static com.video.family.ChannelPanelTest.row;
import static com.video.family.ChannelPanelTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings menu: decoder, picture, source, favourite, the toggles and the about rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @After
    public void close() {
        App.main.pause().stop().destroy();
    }

    /**
     * Clicks the tab, lets 100 ms pass so its option list is filled, clicks the option by its
     * 0-based index in displayed order, then lets 300 ms pass for the choice to take effect.
     */
    private static void choose(MainActivity main, int tab, int option) throws Exception {
        row(main, R.id.menu_tabs, tab).performClick();
        App.advance(100);
        row(main, R.id.menu_options, option).performClick();
        App.advance(300);
    }

    @Test
    public void theMenuSetsDecoderPictureSourceAndFavourite() throws Exception {
        MainActivity main = App.launch();
        VideoPlayerView video = main.findViewById(R.id.video);
        App.press(main, KeyEvent.KEYCODE_MENU);
        App.advance(100);
        // This tab order sets the indexes used below: 0 decoder, 1 picture, 2 source, 3 about, 4
        // favourite, 5 settings, 6 disclaimer.
        assertEquals(Arrays.asList("解码方式", "画面比例", "换源", "关于", "收藏", "设置", "免责声明"), rows(main, R.id.menu_tabs));

        // the decoder of this channel: the system player, then ijkplayer's own decoder
        choose(main, 0, 1);
        // The decoder is stored per channel, under a key that begins with the playing channel's
        // name; option 1 stores 1.
        assertEquals(1, PrefsHelper.getInt(main, "CCTV-1 综合1set_decode"));
        // Option 1 must end with the "android" decoder in media info, and option 2 with "avcodec".
        Stub.await(() -> "android".equals(video.getMediaInfo().mVideoDecoder));
        choose(main, 0, 2);
        Stub.await(() -> "avcodec".equals(video.getMediaInfo().mVideoDecoder));
        // a pause lets go of the player kept for the system decoder too
        Field kept = VideoPlayerView.class.getDeclaredField("softDecodePlayer");
        // VideoPlayerView's private softDecodePlayer is read by reflection; it must hold media
        // info while playing and lose it after App.main.pause().
        kept.setAccessible(true);
        MediaPlayer soft = (MediaPlayer) kept.get(video);
        assertNotNull(soft.getMediaInfo());
        App.main.pause();
        Stub.await(() -> soft.getMediaInfo() == null);
        // Resumed so the steps below play again.
        App.main.resume();

        // 4:3 sizes the picture from the screen's height and tells the overlays
        App.Events events = new App.Events();
        // The first MessageEvent recorded after the choice must be code 1034, and its layout width
        // is the view height times 4 / 3 in integer arithmetic: a 720-pixel-high view gives 960.
        choose(main, 1, 1);
        MessageEvent size = events.of(MessageEvent.class).get(0);
        assertEquals(1034, size.code);
        assertEquals(video.getHeight() * 4 / 3, ((ViewGroup.LayoutParams) size.data).width);

        // the second source of the channel; the third has no label
        assertEquals(Arrays.asList("源1高清", "源2标清", "源3"), optionsOf(main, 2));
        // optionsOf left the source tab open without choosing, so this click picks the second
        // source, which must bring the video to 720 pixels wide.
        row(main, R.id.menu_options, 1).performClick();
        Stub.await(() -> video.getVideoWidth() == 720);

        // After option 0 of the favourite tab, the only option left is the one that takes the
        // favourite back.
        choose(main, 4, 0);
        assertEquals(Arrays.asList("取消收藏"), rows(main, R.id.menu_options));
    }

    /**
     * Clicks a tab and returns the texts of its option rows after 100 ms, leaving every option
     * unchosen.
     */
    private static List<String> optionsOf(MainActivity main, int tab) throws Exception {
        row(main, R.id.menu_tabs, tab).performClick();
        App.advance(100);
        return rows(main, R.id.menu_options);
    }

    @Test
    public void theSettingsTogglesAndAboutRows() throws Exception {
        MainActivity main = App.launch();
        App.press(main, KeyEvent.KEYCODE_MENU);
        App.advance(100);
        // Tab 5 is settings; this order sets the option indexes used below: 0 reverses the up and
        // down keys, 6 is the source interval, 8 restores the defaults.
        List<String> settings = optionsOf(main, 5);
        assertEquals(Arrays.asList("上下键反转", "切频护眼", "显示频道号", "开机启动", "默认播放收藏列表", "默认解码", "换源间隔", "更换地区", "恢复初始设置"), settings);
        // Clicking the first toggle must store true under set_reverse and mark its row selected.
        row(main, R.id.menu_options, 0).performClick();
        App.advance(100);
        assertTrue(PrefsHelper.getBoolean(main, "set_reverse"));
        assertTrue(row(main, R.id.menu_options, 0).isSelected());

        // the source interval is chosen in a list of its own
        row(main, R.id.menu_options, 6).performClick();
        App.advance(100);
        assertEquals(Arrays.asList("20秒", "15秒", "10秒"), App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        // restore asks first
        App.Events events = new App.Events();
        // Restore must post code 1029 and open a confirming dialog instead of clearing at once;
        // the dialog is dismissed without confirming.
        row(main, R.id.menu_options, 8).performClick();
        App.advance(100);
        assertTrue(events.codes().contains(1029));
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("清空所有数据并重启应用"));
        ShadowDialog.getLatestDialog().dismiss();
        // what it clears goes with the folders in it
        assertTrue(new File(main.getCacheDir(), "pic/a").mkdirs());
        // Called directly, since the dialog above was dismissed; the nested pic/a folder shows
        // that a folder with contents is removed as a whole.
        AppDataCleaner.clearCache(main);
        assertFalse(new File(main.getCacheDir(), "pic").exists());

        App.press(main, KeyEvent.KEYCODE_MENU);
        App.press(main, KeyEvent.KEYCODE_MENU);
        App.advance(100);
        List<String> about = optionsOf(main, 3);
        // The about row's text is also the assertion message, so a mismatch prints what was shown.
        assertTrue(about.get(0), about.get(0).startsWith("渠道号：1000 当前版本:1.2.5 最新版本:1.2.5"));
        // three taps on the channel ask for the hidden channels
        for (int i = 0; i < 3; i++) {
            row(main, R.id.menu_options, 0).findViewById(R.id.channel).performClick();
        }
        // The three clicks above come with no clock advance between them, and code 2002 must then
        // have been posted.
        assertTrue(events.codes().contains(2002));
        // Tab 6 is the disclaimer; its row's item_mianze view must open a dialog whose first text
        // starts with the disclaimer title.
        row(main, R.id.menu_tabs, 6).performClick();
        App.advance(100);
        row(main, R.id.menu_options, 0).findViewById(R.id.item_mianze).performClick();
        App.advance(100);
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).startsWith("免责声明"));
    }
}
