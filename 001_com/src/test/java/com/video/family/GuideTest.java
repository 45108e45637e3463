/*
 * Works the programme guide in the channel panel: date rows, reserving, playing back, returning to
 * live and time-shifting, then catch-up streams and seeking within them. Progress is read from
 * MessageEvents. lastMode gives the mode of the latest event coded 1016, and the catch-up test
 * takes its PlaybackEntity from an event coded 1006. Each test launches its own MainActivity, and
 * the After hook destroys it.
 */
package com.video.family;

import android.view.KeyEvent;
import android.view.View;

import com.video.family.database.DaoManager;
import com.video.family.entity.greendao.EpgDao;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.event.MessageEvent;
import com.video.family.player.MainActivity;
import com.video.family.player.control.PlayMode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.video.view.VideoPlayerView;

import static com.video.family.ChannelPanelTest.row;
import static com.video.family.ChannelPanelTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The programme guide of the channel list: days and programmes with their tags, a reservation,
 * a play-back and the way back to live, and the time-shift bar.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @After
    public void close() {
        App.main.pause().stop().destroy();
    }

    static PlayMode lastMode(App.Events events) {
        // Walks all MessageEvents in order and keeps the data of the last one coded 1016, cast to
        // PlayMode. It returns null if none came, so a later assertEquals against a mode fails.
        List<MessageEvent> all = events.of(MessageEvent.class);
        PlayMode mode = null;
        for (MessageEvent event : all) {
            if (event.code == 1016) {
                mode = (PlayMode) event.data;
            }
        }
        return mode;
    }

    @Test
    public void programmesAreReservedPlayedBackAndTimeShifted() throws Exception {
        MainActivity main = App.launch();
        VideoPlayerView video = main.findViewById(R.id.video);
        App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        App.advance(200);
        List<String> days = rows(main, R.id.program_dates);
        // Yesterday, today and tomorrow sit at 5 to 7, so five laid-out rows come before
        // yesterday.
        assertEquals("昨天", days.get(5));
        assertEquals("今天", days.get(6));
        assertEquals("明天", days.get(7));
        // the date row with the focus grows
        View today = row(main, R.id.program_dates, 6);
        today.requestFocus();
        // The 300 ms advance lets the focus scaling run before scaleX is read.
        App.advance(300);
        assertTrue(today.getScaleX() > 1);

        // tomorrow's programmes can be reserved
        row(main, R.id.program_dates, 7).performClick();
        // today's rows, until tomorrow's are laid out, also begin with 午夜新闻
        Stub.await(() -> rows(main, R.id.program_epg).size() > 0 && rows(main, R.id.program_epg).get(0).contains("午夜新闻")
                && rows(main, R.id.program_epg).get(0).endsWith("预约"));
        row(main, R.id.program_epg, 0).performClick();
        App.advance(100);
        // A click turns the row's tag from 预约 to 已预约.
        assertTrue(rows(main, R.id.program_epg).get(0).endsWith("已预约"));
        // ReserveReceiver keeps it
        Stub.await(() -> DaoManager.getInstance().getEpgDao().queryBuilder().where(EpgDao.Properties.Name.eq("午夜新闻")).count() == 1);

        // yesterday's can be played back, and Back returns to live
        App.Events events = new App.Events();
        row(main, R.id.program_dates, 5).performClick();
        Stub.await(() -> rows(main, R.id.program_epg).size() > 0 && rows(main, R.id.program_epg).get(0).endsWith("回看"));
        row(main, R.id.program_epg, 0).performClick();
        App.advance(300);
        assertEquals(PlayMode.PLAY_BACK, lastMode(events));
        App.press(main, KeyEvent.KEYCODE_BACK);
        App.advance(300);
        assertEquals(PlayMode.LIVE, lastMode(events));

        // left opens the time-shift bar; moving back on it plays the time-shift stream
        App.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        App.advance(100);
        // The first LEFT shows the bar and the second moves back on it; 700 ms lets the move take
        // effect.
        App.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        App.advance(700);
        assertEquals(PlayMode.TS, lastMode(events));
        Stub.await(() -> video.getDuration() == 36000000);
    }

    @Test
    public void catchUpPlaysThePickedProgrammeFromThePickedTime() throws Exception {
        MainActivity main = App.launch();
        VideoPlayerView video = main.findViewById(R.id.video);
        // yesterday's 午夜新闻 runs six hours, 朝闻天下 three: each is its own stream
        for (int programme = 0; programme < 2; programme++) {
            // Each pass opens the panel with OK and picks yesterday before clicking the programme.
            App.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
            App.advance(200);
            row(main, R.id.program_dates, 5).performClick();
            Stub.await(() -> rows(main, R.id.program_epg).size() > 1 && rows(main, R.id.program_epg).get(1).endsWith("回看"));
            row(main, R.id.program_epg, programme).performClick();
            // 6 h is 21600000 ms and 3 h is 10800000 ms; hours is set once per pass so the lambda
            // can read it.
            long hours = programme == 0 ? 6 : 3;
            Stub.await(() -> video.getDuration() == hours * 3600000);
        }
        // a move on the seek bar opens the stream at the new time, up to the programme's end
        App.Events events = new App.Events();
        App.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        Stub.awaitValue(() -> ControlsTest.shown(main, R.id.seekbar));
        App.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        App.advance(600);
        // Takes the extra of the first event coded 1006 as a PlaybackEntity; get throws if no such
        // event came, which fails the test.
        PlaybackEntity entity = (PlaybackEntity) events.of(MessageEvent.class).stream().filter(event -> event.code == 1006).findFirst().get().extra;
        // The RIGHT move must have put the seek time after the programme's start.
        assertTrue(entity.seekTime > entity.startTime);
        // the stub streams a frame every 10 s
        Stub.await(() -> Math.abs(video.getDuration() - (entity.endTime - entity.seekTime)) < 10000);
    }
}
