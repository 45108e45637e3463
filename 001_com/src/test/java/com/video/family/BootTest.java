/*
 * Robolectric test whose setup wraps TestApplication.beforeStart, so "set_auto_start" is stored as
 * true before the app starts. It then sends the boot broadcast and checks both the receiver and
 * the launcher start.
 */
package com.video.family;

import android.content.Intent;

import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * With "start on boot" set, the boot broadcast wakes the app, and its start-up opens the launcher
 * once per boot.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Stub.start();
        TestApplication.Setup server = TestApplication.beforeStart;
        // The previous setup is kept and run first, so the server settings still apply.
        TestApplication.beforeStart = context -> {
            server.apply(context);
            PrefsHelper.putBoolean(context, "set_auto_start", true);
        };
    }

    @Test
    public void theAppStartsItselfOncePerBoot() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.video.family"));
        // 100 ms of looper time lets the receiver run before its log line is counted.
        App.advance(100);
        assertEquals(1, Stub.logged("Family", "AutoReceiver Boot"));

        Stub.await(() -> Stub.logged("Family", "APP BOOT") == 1);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        // A second call during the same boot must start nothing; this checks the once-per-boot
        // rule directly.
        AppUtils.autoStartIfNeeded(RuntimeEnvironment.getApplication());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
