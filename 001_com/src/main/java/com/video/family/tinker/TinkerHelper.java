/*
 * Sets up Tinker hot patching and removes a loaded patch when the app crashes. setApplicationLike
 * must come before setRetryEnabled and before the crash handler fires, since both read the stored
 * applicationLike. install sets the flag the handler checks, so a crash before install never
 * cleans a patch.
 */
package com.video.family.tinker;

import android.content.Context;

import com.callevik.util.Logger;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * Installs Tinker with the app's load and patch reporters.
 */
public class TinkerHelper {
    private static ApplicationLike applicationLike;
    private static boolean installed;

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    /**
     * A crash while a patch is loaded removes the patch, so a bad patch cannot crash every start.
     */
    public static void initCrashProtect() {
        // The earlier default handler is kept and called after any cleanup, so the crash still
        // reaches it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (installed && Tinker.with(applicationLike.getApplication()).isTinkerLoaded()) {
                    Logger.e("Tinker.Helper", "crash with a patch loaded, cleaning it: " + ex);
                    TinkerInstaller.cleanPatch(applicationLike.getApplication());
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void setRetryEnabled(boolean enabled) {
        // Turns Tinker's retry of patching on or off for the stored application.
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enabled);
    }

    /**
     * TinkerPatchListener reports loads and TinkerLoadListener reports patching.
     */
    public static void install(ApplicationLike appLike) {
        // Later calls return here, so Tinker is installed only once.
        if (installed) {
            return;
        }
        Context app = appLike.getApplication();
        // By Tinker's argument order, the two app listeners fill the load and patch reporter
        // slots. DefaultPatchListener checks incoming patches, DefaultTinkerResultService receives
        // the patch result and UpgradePatch applies it.
        TinkerInstaller.install(appLike, new TinkerPatchListener(app), new TinkerLoadListener(app),
                new DefaultPatchListener(app), DefaultTinkerResultService.class, new UpgradePatch());
        installed = true;
    }

    /**
     * Logs which patch of the configured base version this start runs with.
     */
    public static void init(Context context) {
        // Only logs and changes nothing; the three versions are read from TinkerConfig.
        Tinker tinker = Tinker.with(context);
        Logger.i("Tinker.Helper", "base " + TinkerConfig.baseVersion + ", patch " + TinkerConfig.patchVersion
                + ", channel " + TinkerConfig.targetChannel + ", patch loaded: " + tinker.isTinkerLoaded());
    }
}
