package com.video.family;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.video.family.event.MessageEvent;
import com.video.family.glide.OkHttpModelLoader;
import com.video.family.player.MainActivity;
import com.video.family.util.FeedbackLogUploader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What runs beside the screens: the SDK provider, images over OkHttp, patch reports and the
 * feedback log.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theSdkProviderGivesItsVersionAndFirstRunAndTracksScreens() throws Exception {
        try (Cursor cursor = app().getContentResolver().query(Uri.parse("content://com.video.family.HiSDKProvider/SDKData"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("3.0.9", cursor.getString(cursor.getColumnIndex("sdk_ver")));
            assertTrue(Long.parseLong(cursor.getString(cursor.getColumnIndex("firstRunTime"))) > 0);
        }
        Robolectric.buildActivity(LauncherActivity.class).create();
        assertEquals(1, Stub.logged("EventReporter", "ACTIVITY_CREATE Success"));
    }

    @Test
    public void imagesLoadThroughOkHttp() throws Exception {
        GlideUrl banner = new GlideUrl(Stub.server.url() + "/pic/banner1.png");
        assertTrue(Glide.get(app()).getRegistry().getModelLoaders(banner).get(0) instanceof OkHttpModelLoader);
        FutureTarget<Bitmap> image = Glide.with(app()).asBitmap().load(banner).submit();
        Stub.await(image::isDone);
        Bitmap bitmap = image.get();
        assertEquals(80, bitmap.getWidth());
    }

    @Test
    public void aPatchThatCannotBeAppliedIsReported() throws Exception {
        File patch = new File(app().getCacheDir(), "patch.apk");
        Files.write(patch.toPath(), "not a patch".getBytes());
        TinkerInstaller.onReceiveUpgradePatch(app(), patch.getAbsolutePath());
        // the host runs the patch work Tinker asked for, in its patch service
        Intent work = new Intent(app(), TinkerPatchService.IntentServiceRunner.class)
                .putExtra("patch_path_extra", patch.getAbsolutePath())
                .putExtra("patch_result_class", DefaultTinkerResultService.class.getName());
        Robolectric.buildService(TinkerPatchService.IntentServiceRunner.class, work).create().startCommand(0, 1);
        // an apk that is no patch: its check throws, and the result is a failure
        Stub.await(() -> Stub.logged("Tinker.Report", "patch_fail") == 1);
        assertEquals(1, Stub.logged("Tinker.Report", "patch_exception"));
        assertEquals(1, Stub.logged("Tinker.Report", "patch_service_start"));
    }

    @Test
    public void theFeedbackLogIsUploadedAndItsNumberShown() throws Exception {
        MainActivity main = App.launch();
        App.Events events = new App.Events();
        FeedbackLogUploader.getInstance().uploadLog(main, "卡顿");
        Stub.await(() -> events.codes().contains(1004));
        String text = (String) events.of(MessageEvent.class).get(0).data;
        // the number from the server, then the channel, patch and remote versions
        assertTrue(text, text.matches("反馈编号：\\d+（10001070\\)"));
        File log = new File("stubs/data/logs", text.replaceAll("\\D*(\\d+)（.*", "$1") + ".log");
        String uploaded = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // the summary, then the log the app was writing
        assertTrue(uploaded.contains("卡顿\n1.2.5-107-0-1000"));
        assertTrue(uploaded.contains("ServerConfig"));
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        App.main.pause().stop().destroy();
    }
}
