/*
 * Launches the app and uploads a feedback log to Stub's server. It then checks the message event
 * with the feedback number, the log file the server wrote and the dialog that shows the number.
 */
package com.video.family;

import com.video.family.event.MessageEvent;
import com.video.family.player.MainActivity;
import com.video.family.util.FeedbackLogUploader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/**
 * The feedback log, in a class of its own: each start of the app starts a log reader that an
 * upload stops, so only this test's start may run one.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    @Test
    public void theFeedbackLogIsUploadedAndItsNumberShown() throws Exception {
        MainActivity main = App.launch();
        App.Events events = new App.Events();
        FeedbackLogUploader.getInstance().uploadLog(main, "卡顿");
        // The text is taken from the first MessageEvent seen after events was created, once code
        // 1004 has arrived.
        Stub.await(() -> events.codes().contains(1004));
        String text = (String) events.of(MessageEvent.class).get(0).data;
        // the number from the server, then the channel, patch and remote versions
        assertTrue(text, text.matches("反馈编号：\\d+（10001070\\)"));
        // The digit run before （ names the file: text 反馈编号：42（10001070) gives
        // stubs/data/logs/42.log.
        File log = new File("stubs/data/logs", text.replaceAll("\\D*(\\d+)（.*", "$1") + ".log");
        String uploaded = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // the summary, then the log the app was writing
        assertTrue(uploaded.contains("卡顿\n1.2.5-107-0-1000"));
        assertTrue(uploaded.contains("ServerConfig"));
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        // This class has no After hook, so the test destroys its own activity.
        App.main.pause().stop().destroy();
    }
}
