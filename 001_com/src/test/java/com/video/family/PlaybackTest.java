/*
 * Launches the main activity against the stub server and follows what it plays through the
 * LiveChannel events App.Events records, pressing keys and delivering new intents through
 * App.main. playing() takes the newest recorded channel, so each check sees the latest switch.
 * @After pauses, stops and destroys the activity.
 */
package com.video.family;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.video.family.entity.greendao.LiveChannel;
import com.video.family.player.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.video.view.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen plays the channel list: the first channel from the start, with its overlays,
 * then channel up and down, a typed number, and a source that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @After
    public void close() {
        App.main.pause().stop().destroy();
    }

    /**
     * Names the last LiveChannel recorded; with none recorded yet, get(-1) throws.
     */
    private static String playing(App.Events events) {
        return events.of(LiveChannel.class).get(events.of(LiveChannel.class).size() - 1).name;
    }

    @Test
    public void theFirstChannelPlaysWithItsOverlaysAndTheKeysChangeIt() throws Exception {
        MainActivity main = App.launch();
        VideoPlayerView video = main.findViewById(R.id.video);
        // At launch the video decoder in media info must be MediaCodec.
        assertEquals("MediaCodec", video.getMediaInfo().mVideoDecoder);
        // the loading overlay went when the stream was prepared; the navi bar names the channel
        assertEquals(View.GONE, ((View) main.findViewById(R.id.loading_layout).getParent()).getVisibility());
        assertTrue(App.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("1", "CCTV-1 综合")));

        App.Events events = new App.Events();
        App.press(main, KeyEvent.KEYCODE_DPAD_UP);
        App.advance(500);
        assertEquals("CCTV-2 财经", playing(events));
        // One channel step must post all six codes; containsAll ignores their order and any other
        // codes.
        assertTrue(events.codes().containsAll(Arrays.asList(1001, 1016, 1007, 1035, 1008, 1009)));
        // the loading overlay named the channel it loaded
        assertEquals("CCTV-2 财经", ((TextView) main.findViewById(R.id.channel_name)).getText().toString());
        App.press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        App.advance(500);
        assertEquals("CCTV-1 综合", playing(events));

        // typed digits switch 2.5 s after the last one
        App.press(main, KeyEvent.KEYCODE_0);
        App.press(main, KeyEvent.KEYCODE_5);
        // At 2000 ms the old channel still plays; 600 ms more passes the 2.5 s counted from the
        // last digit, and the typed 0 then 5 must open the channel numbered 5.
        App.advance(2000);
        assertEquals("CCTV-1 综合", playing(events));
        App.advance(600);
        assertEquals("CCTV-5 体育", playing(events));
        // its first source is missing: the second one plays
        Stub.await(() -> video.getVideoWidth() == 1920);

        // a new intent names a channel, or a url; a url the decoder cannot open is tried again
        // with the system player
        App.main.newIntent(new Intent().putExtra("channel", 22));
        App.advance(300);
        // The channel extra 22 must switch channels within 300 ms of clock time.
        assertEquals("湖南卫视", playing(events));
        App.main.newIntent(new Intent().putExtra("url", Stub.server.url() + "/live/none"));
        // After /live/none fails to open, the decode type must turn to 1.
        Stub.await(() -> video.getDecodeType() == 1);
        // a new intent with neither has the player that the pause let go play again
        App.Events resumed = new App.Events();
        // Pause, an empty intent and resume run in that order on one controller, and code 1013
        // must follow.
        App.main.pause().newIntent(new Intent()).resume();
        assertTrue(resumed.codes().contains(1013));
    }
}
