/*
 * Reserves programmes by sending the app's reserve broadcast, then checks the stored guide entry,
 * ExitChecker's verdict and the reminder dialog as the Robolectric clock moves. reserve() waits
 * for the app to report a connection, sets the start a minute past the player's clock and returns
 * it, so each test builds a PlaybackEntity with the same vid and start for lookups and deletion.
 * Confirming the reminder starts MainActivity with a channel extra, which the test then launches
 * itself to see what plays.
 */
package com.video.family;

import android.app.Dialog;
import android.content.Intent;

import com.callevik.util.PlayerManager;
import com.video.family.base.ApplicationLike;
import com.video.family.database.DaoOperations;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.util.ExitChecker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.video.family.player.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A programme reserved by broadcast is kept, reminded of at its start, and confirming opens its
 * channel, even in a process the launcher never ran in; one taken back is not.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    /** Reserves a channel's programme a minute ahead, as the guide does; answers its start. */
    private static long reserve(String vid, String name) throws Exception {
        // The broadcast is sent only after start-up has reported a connection.
        Stub.await(() -> ApplicationLike.NET_CONNECTED);
        // The start comes from PlayerManager's clock, not the system one, plus 60000 ms.
        long start = PlayerManager.getInstance().getCurrentTime() + 60000;
        Intent reserve = new Intent("com.video.family.reserve").setPackage("com.video.family")
                .putExtra("vid", vid).putExtra("name", name).putExtra("startTime", start);
        RuntimeEnvironment.getApplication().sendBroadcast(reserve);
        // The 100 ms advance lets the receiver run before the start is returned.
        App.advance(100);
        return start;
    }

    @Test
    public void aReservationTakenBackGivesNoReminder() throws Exception {
        long start = reserve("1", "新闻联播");
        // taken back, as the guide does on a second press
        DaoOperations.deleteEpg(new PlaybackEntity(null, "1", null, start, 0));
        // With the entry deleted, exit must be allowed, and 61 s later, past the start, no dialog
        // may have been shown.
        assertTrue(ExitChecker.shouldExit());
        App.advance(61000);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theReminderComesAtTheStartAndOpensTheChannel() throws Exception {
        long start = reserve("2", "经济信息联播");
        // Built with the same vid and start, so this shows the broadcast stored the entry.
        assertTrue(DaoOperations.existsEpg(new PlaybackEntity(null, "2", null, start, 0)));
        // the process is kept for the reminder
        assertFalse(ExitChecker.shouldExit());

        // At 59 s there is no reminder yet; 1.5 s more passes the 60 s start, the reminder names
        // the programme, and with nothing pending, exit is allowed again.
        App.advance(59000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        App.advance(1500);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(reminder.getWindow().getDecorView()).get(0).contains("经济信息联播"));
        assertTrue(ExitChecker.shouldExit());

        reminder.findViewById(R.id.confirm).performClick();
        // The started intent is read from the shadow application rather than run; it is launched
        // below with buildActivity, and channel 2 must be the first one played.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("channel", 0));
        App.Events events = new App.Events();
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        Stub.await(() -> !events.of(LiveChannel.class).isEmpty());
        assertEquals("CCTV-2 财经", events.of(LiveChannel.class).get(0).name);
    }
}
