/*
 * Robolectric tests, with Stub's server started once per class, for work outside the screens. They
 * cover the provider's SDK data row, the report logged when the launcher is created, Glide loading
 * a banner through OkHttpModelLoader, and Tinker reporting a patch it cannot apply.
 */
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
import com.video.family.glide.OkHttpModelLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What runs beside the screens: the SDK provider, images over OkHttp, and patch reports.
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
            // The first row must hold sdk_ver 3.0.9 and a firstRunTime that parses as a positive
            // number.
            assertEquals("3.0.9", cursor.getString(cursor.getColumnIndex("sdk_ver")));
            assertTrue(Long.parseLong(cursor.getString(cursor.getColumnIndex("firstRunTime"))) > 0);
        }
        Robolectric.buildActivity(LauncherActivity.class).create();
        // Creating the launcher alone, without start or resume, must log the creation report
        // exactly once.
        assertEquals(1, Stub.logged("EventReporter", "ACTIVITY_CREATE Success"));
    }

    @Test
    public void imagesLoadThroughOkHttp() throws Exception {
        GlideUrl banner = new GlideUrl(Stub.server.url() + "/pic/banner1.png");
        // The first loader registered for GlideUrl must be OkHttpModelLoader, so images go over
        // OkHttp.
        assertTrue(Glide.get(app()).getRegistry().getModelLoaders(banner).get(0) instanceof OkHttpModelLoader);
        FutureTarget<Bitmap> image = Glide.with(app()).asBitmap().load(banner).submit();
        // The load is submitted off the test thread and awaited until done before get reads the
        // bitmap.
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
        // startCommand with flags 0 and start id 1 delivers the intent once.
        Robolectric.buildService(TinkerPatchService.IntentServiceRunner.class, work).create().startCommand(0, 1);
        // an apk that is no patch: its check throws, and the result is a failure
        Stub.await(() -> Stub.logged("Tinker.Report", "patch_fail") == 1);
        // Besides the failure, exactly one exception report and one service start must appear, so
        // a second run would fail the test.
        assertEquals(1, Stub.logged("Tinker.Report", "patch_exception"));
        assertEquals(1, Stub.logged("Tinker.Report", "patch_service_start"));
    }
}
