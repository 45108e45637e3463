/*
 * Checks that 浙江卫视 is missing from the channel list. It then holds OK for 700 ms with the panel
 * closed and checks that the panel, opened again, lists it.
 */
package com.video.family;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.video.family.player.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.video.family.ChannelPanelTest.rows;
import static org.junit.Assert.assertFalse;

/**
 * A long OK asks for the channels the rules hide, and the list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenChannelsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @Test
    public void aLongOkShowsTheHiddenChannels() throws Exception {
        MainActivity main = App.launch();
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        assertFalse(rows(main, R.id.program_channels).toString().contains("浙江卫视"));
        App.press(main, KeyEvent.KEYCODE_BACK);

        long now = SystemClock.uptimeMillis();
        // Down and up are sent by hand with event times 700 ms apart and the clock advanced
        // between them, so the app sees a 700 ms hold.
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        App.advance(700);
        main.dispatchKeyEvent(new KeyEvent(now, now + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        App.advance(500);
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // The hidden channels arrive later than the key, so the poll advances the clock 100 ms
        // each time until the list shows one.
        Stub.await(() -> {
            App.advance(100);
            return rows(main, R.id.program_channels).toString().contains("浙江卫视");
        });
    }
}
