/*
 * Drives the main activity under Robolectric against the stub server and checks what it shows in
 * answer to events posted on the default EventBus, to simulated connectivity changes and to key
 * presses. Text is read from the newest dialog, from a showing dialog picked by its leading text,
 * or from every root view WindowManagerGlobal holds. The network helper swaps the shadow's active
 * network, broadcasts the change and drains the main looper so receivers have run before the
 * checks. The first test tears the activity down itself through App.main; the second ends with it
 * finishing.
 */
package com.video.family;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.video.family.event.ChannelListEvent;
import com.video.family.event.MessageEvent;
import com.video.family.player.MainActivity;
import com.callevik.util.PlayerManager;
import com.video.family.database.DaoOperations;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.reserve.ReserveScheduler;
import com.video.family.reserve.ReserveTask;
import com.video.family.util.ServiceManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.video.view.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's own parts: the first-run disclaimer, the network notices, the dialogs its
 * events ask for, the clock, and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs once for the class, so the stub server answers the app's requests from launch on.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    /**
     * Reads the texts of the dialog created last, whether or not it is still showing; the event
     * checks below rely on each event opening a new dialog.
     */
    private static List<String> dialogTexts() {
        return App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Picks a dialog that is still showing and whose first text starts with the prefix, so the
     * check doesn't depend on which of several open dialogs came last; throws an AssertionError
     * when none matches.
     */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && App.texts(dialog.getWindow().getDecorView()).get(0).startsWith(text)) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog of " + text);
    }

    /** The texts of every window on screen. */
    @SuppressWarnings("unchecked")
    private static List<String> onScreen() throws Exception {
        // Reads WindowManagerGlobal's private mViews list by reflection, so text in windows other
        // than the activity's own is collected too, in the order the roots were added.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (View root : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
            texts.addAll(App.texts(root));
        }
        return texts;
    }

    /**
     * Passing true installs a connected Ethernet network as the active one; passing false sets
     * none, which reads as disconnected.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without idling, the broadcast would only sit queued on the paused main looper and the
        // notice would not yet be on screen.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void noticesDialogsAndClockComeWhenAsked() throws Exception {
        // a channel list that could not be loaded was noticed before the screen opened
        ChannelListEvent failed = new ChannelListEvent();
        failed.message = "127.0.0.1: 127.0.0.1";
        EventBus.getDefault().postSticky(failed);
        // The failure was posted sticky before launch, so the activity receives it when it
        // registers; the dialog's first text is the prefix line, a newline, then the event's
        // message.
        MainActivity main = App.launch();
        assertEquals("网络异常，请将以下信息反馈给客服\n127.0.0.1: 127.0.0.1", App.texts(shown("网络异常").getWindow().getDecorView()).get(0));
        // Once handled, the sticky event is removed, so a later subscriber does not get it again.
        assertNull(EventBus.getDefault().getStickyEvent(ChannelListEvent.class));
        // the disclaimer of the first run closes by itself after 15 s
        Dialog disclaimer = shown("免责声明");
        assertTrue(disclaimer.isShowing());
        App.advance(15000);
        assertFalse(disclaimer.isShowing());

        // Made here so its codes cover the two network changes; after reconnecting, code 1013 must
        // be among them.
        App.Events events = new App.Events();
        network(false);
        assertTrue(onScreen().contains("网络已断开，请检查网络"));
        network(true);
        assertTrue(onScreen().contains("网络已连接"));
        assertTrue(events.codes().contains(1013));

        // Each of these codes must open a new dialog whose first text is the payload; 1011 shows
        // the name of the ChannelInfo it carries, and 1028 carries null and shows a fixed text.
        EventBus.getDefault().post(new MessageEvent<>(1004, "反馈编号：7（10001070)"));
        assertEquals("反馈编号：7（10001070)", dialogTexts().get(0));
        EventBus.getDefault().post(new MessageEvent<>(1014, "今晚八点维护"));
        assertEquals("今晚八点维护", dialogTexts().get(0));
        EventBus.getDefault().post(new MessageEvent<>(1031, "新增频道"));
        assertEquals("新增频道", dialogTexts().get(0));
        ServiceManager.ChannelInfo shop = new ServiceManager.ChannelInfo();
        shop.name = "好物购物";
        EventBus.getDefault().post(new MessageEvent<>(1011, shop));
        assertEquals("好物购物", dialogTexts().get(0));
        EventBus.getDefault().post(new MessageEvent<>(1028, null));
        assertEquals("内测时间已结束，感谢您的参与", dialogTexts().get(0));
        ShadowDialog.getLatestDialog().dismiss();

        // Code 1041 makes the clock VISIBLE and 1042 makes it GONE, not INVISIBLE.
        EventBus.getDefault().post(new MessageEvent<>(1041, null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.clock).getVisibility());
        EventBus.getDefault().post(new MessageEvent<>(1042, null));
        assertEquals(View.GONE, main.findViewById(R.id.clock).getVisibility());

        // a launcher starting again has the player let go
        VideoPlayerView video = main.findViewById(R.id.video);
        // After code 2000 the player's media info must become null; the condition is awaited
        // rather than asserted straight away.
        EventBus.getDefault().post(new MessageEvent<>(2000, null));
        Stub.await(() -> video.getMediaInfo() == null);
        // This test has no @After, so it pauses, stops and destroys the launched activity itself.
        App.main.pause().stop().destroy();
    }

    @Test
    public void backOpensTheExitDialogWithABanner() throws Exception {
        MainActivity main = App.launch();
        // The dialog is read only after 300 ms of clock time, so delayed work started by the key
        // press has run.
        App.press(main, KeyEvent.KEYCODE_BACK);
        App.advance(300);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("退出", "设置", "取消")));
        // no ad came: the banner shows
        Stub.await(() -> {
            // Each poll moves the clock 100 ms so timed work can run; the wait ends only when the
            // image is visible and also holds a drawable.
            App.advance(100);
            return exit.findViewById(R.id.ads_img).getVisibility() == View.VISIBLE
                    && ((android.widget.ImageView) exit.findViewById(R.id.ads_img)).getDrawable() != null;
        });
        // The settings button must close the dialog and show the menu, checked through the
        // visibility of the tab list's parent.
        exit.findViewById(R.id.exit_setting).performClick();
        App.advance(100);
        assertFalse(exit.isShowing());
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.menu_tabs).getParent()).getVisibility());

        // exit lets the player go; a reminder still to come keeps the process
        DaoOperations.insertEpg(new PlaybackEntity(null, "1", "新闻联播", PlayerManager.getInstance().getCurrentTime() + 3600000, 0));
        // The programme starts 3600000 ms, an hour, after the player's clock, and its reminder is
        // scheduled, so a reminder is still pending when exit is confirmed.
        ReserveScheduler.schedule(main, new ReserveTask(main, "新闻联播"));
        // The menu opened above is still showing, so two back presses are made before the exit
        // dialog is expected.
        App.press(main, KeyEvent.KEYCODE_BACK);
        App.press(main, KeyEvent.KEYCODE_BACK);
        App.advance(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_confirm).performClick();
        VideoPlayerView video = main.findViewById(R.id.video);
        // Confirming must release the player and leave the activity finishing.
        Stub.await(() -> video.getMediaInfo() == null);
        assertTrue(main.isFinishing());
    }
}
