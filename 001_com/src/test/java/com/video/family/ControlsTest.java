/*
 * Plays the main screen through raw touch gestures and remote keys, and checks what they drive:
 * the panels, brightness, volume, the seek and time-shift bars, and the shop overlay. Each test
 * launches a fresh MainActivity, and the After hook always destroys it. touch feeds a whole
 * gesture and then idles the main looper so its handlers run. shown picks out the visible control
 * among same-id views in the video view's children, and typeChannel enters a channel number with
 * digit keys. The seek checks rely on the server's stream lengths, e.g. 600000 ms after typing 30
 * and 36000000 ms for the time-shift stream.
 */
package com.video.family;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.video.family.player.MainActivity;
import com.video.family.player.control.PlayMode;
import com.video.family.video.widget.SeekView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import app.video.view.VideoPlayerView;

import static com.video.family.ChannelPanelTest.row;
import static com.video.family.ChannelPanelTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The player's controls: touches and their zones, the seek bar of a seekable
 * channel and of a play-back, the time-shift bar, and the shop overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @After
    public void close() {
        App.main.pause().stop().destroy();
    }

    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        // Sends a down, four evenly spaced moves and an up, all with the same down time. A swipe
        // from 0.9h to 0.1h passes 0.7h, 0.5h, 0.3h and 0.1h; a tap uses equal end points, so
        // every move stays on the spot.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, toX, toY, 0));
        // Runs whatever the gesture posted to the main looper before the caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown one of the views with this id. */
    static View shown(MainActivity main, int id) {
        ViewGroup video = main.findViewById(R.id.video);
        // Searches each child of the video view in turn and returns the first match that is shown,
        // so a same-id view in a hidden child is skipped; returns null when none is shown.
        for (int i = 0; i < video.getChildCount(); i++) {
            View view = video.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static void typeChannel(MainActivity main, int... digits) throws Exception {
        for (int digit : digits) {
            // Digit key codes are consecutive, so KEYCODE_0 + 3 is KEYCODE_3.
            App.press(main, KeyEvent.KEYCODE_0 + digit);
        }
        // The long advance gives the typed number time to be taken before the caller goes on.
        App.advance(2600);
    }

    @Test
    public void touchesOpenPanelsChangeChannelsBrightnessAndVolume() throws Exception {
        MainActivity main = App.launch();
        VideoPlayerView video = main.findViewById(R.id.video);
        int w = video.getWidth(), h = video.getHeight();
        App.Events events = new App.Events();
        // A tap in the left quarter opens the channel panel and one in the right quarter opens the
        // menu; Back closes each before the next touch.
        touch(video, w / 4f, h / 2f, w / 4f, h / 2f);
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.program_roots).getParent()).getVisibility());
        App.press(main, KeyEvent.KEYCODE_BACK);
        touch(video, w * 3 / 4f, h / 2f, w * 3 / 4f, h / 2f);
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.menu_tabs).getParent()).getVisibility());
        App.press(main, KeyEvent.KEYCODE_BACK);

        // an upward swipe in the middle is channel up; drags at the sides set brightness and volume
        touch(video, w / 2f, h * 0.9f, w / 2f, h * 0.1f);
        // events was created before the first tap, so this looks at every code the touches have
        // sent so far.
        assertTrue(events.codes().contains(1001));
        // An upward drag at the left sixth raises brightness, so it ends above half.
        touch(video, w / 6f, h * 0.9f, w / 6f, h * 0.1f);
        assertTrue(main.getWindow().getAttributes().screenBrightness > 0.5f);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set to zero first, so any rise from the drag at the right sixth shows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        touch(video, w * 5 / 6f, h * 0.9f, w * 5 / 6f, h * 0.1f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    @Test
    public void theTimeShiftBarGoesBackAndKeepsUpWhilePaused() throws Exception {
        MainActivity main = App.launch();
        // the time-shift bar: at the live edge; once back in time it keeps up while paused
        App.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        App.advance(100);
        SeekView bar = (SeekView) shown(main, R.id.seekbar);
        // The first LEFT only shows the bar, at the live edge where progress equals max.
        assertEquals(bar.getMax(), bar.getProgress());
        App.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        App.advance(700);
        VideoPlayerView video = main.findViewById(R.id.video);
        // 36000000 ms is ten hours, the length of the time-shift stream once it plays.
        Stub.await(() -> video.getDuration() == 36000000);
        App.advance(100);
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        int paused = ((SeekView) shown(main, R.id.seekbar)).getProgress();
        // the time of the live edge is the server's, which the box's clock follows
        Thread.sleep(2500);
        // A real sleep rather than a looper advance, because only real time moves the live edge.
        // After 2.5 s the paused position must sit at least 2000 ms further back on the bar.
        App.advance(1100);
        assertTrue(((SeekView) shown(main, R.id.seekbar)).getProgress() <= paused - 2000);
    }

    @Test
    public void theSeekBarOfASeekableChannelAndOfAPlayBack() throws Exception {
        MainActivity main = App.launch();
        VideoPlayerView video = main.findViewById(R.id.video);
        typeChannel(main, 3, 0);
        // 600000 ms is ten minutes, which is why the bar's labels include 00:10:00.
        Stub.await(() -> video.getDuration() == 600000);
        App.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        View seekBar = Stub.awaitValue(() -> shown(main, R.id.seekbar));
        // Texts are read from the bar's grandparent, so the time labels beside the bar are
        // included.
        assertTrue(App.texts((View) seekBar.getParent().getParent()).contains("00:10:00"));
        // OK pauses; a move on the bar seeks there after half a second
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, shown(main, R.id.seek_pause).getVisibility());
        App.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        // 600 ms is past the half-second delay, so the seek has already happened.
        App.advance(600);
        assertTrue(video.getCurrentPosition() >= 6000);
        // at its end the stream is played again
        App.Events replay = new App.Events();
        // Ten minutes of looper time carry the ten-minute stream to its end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // replay was made just before, so only codes sent from the stream's end onward count.
        Stub.await(() -> replay.codes().contains(1008));

        // a programme of yesterday, played back: the end of its window returns to live
        App.Events events = new App.Events();
        App.press(main, KeyEvent.KEYCODE_BACK);
        typeChannel(main, 1);
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        // Row 5 of the dates is yesterday; epg row 1 is 朝闻天下, whose window runs three hours, as in
        // GuideTest.
        row(main, R.id.program_dates, 5).performClick();
        Stub.await(() -> rows(main, R.id.program_epg).size() > 1 && rows(main, R.id.program_epg).get(1).endsWith("回看"));
        row(main, R.id.program_epg, 1).performClick();
        App.advance(500);
        App.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        View playBackBar = Stub.awaitValue(() -> shown(main, R.id.seekbar));
        assertEquals("朝闻天下", App.texts((View) playBackBar.getParent().getParent()).get(0));
        App.press(main, KeyEvent.KEYCODE_BACK);
        // Three hours and two seconds of looper time pass the end of that three-hour window.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3).plusSeconds(2));
        assertEquals(PlayMode.LIVE, GuideTest.lastMode(events));

        // back in live, no end of a window comes any more
        events.clear();
        // The same programme is played and left again, so its window would end within the four
        // idle hours below.
        row(main, R.id.program_epg, 1).performClick();
        App.advance(500);
        App.press(main, KeyEvent.KEYCODE_BACK);
        App.advance(300);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertFalse(events.codes().contains(1030));
    }

    @Test
    public void theShopOverlayShowsTheShopChannelsPicture() throws Exception {
        MainActivity main = App.launch();
        // Channel 88; the poll advances 100 ms each time until the shop view shows and holds a
        // picture.
        typeChannel(main, 8, 8);
        ImageView shop = (ImageView) Stub.awaitValue(() -> {
            App.advance(100);
            View view = shown(main, R.id.shop);
            return view != null && ((ImageView) view).getDrawable() != null ? view : null;
        });
        typeChannel(main, 1);
        // Switching to channel 1 hides the overlay, and the view found earlier is the one checked.
        assertFalse(shop.isShown());
    }
}
