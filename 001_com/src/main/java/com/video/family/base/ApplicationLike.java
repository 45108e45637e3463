package com.video.family.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.callevik.util.Logger;
import com.jalmeren.hisdk.HiSdk;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.video.family.tinker.TinkerHelper;
import com.video.family.tinker.TinkerLogImpl;
import com.video.family.util.AppInitializer;
import com.video.family.util.PrefsHelper;

import net.gagglez.ads.Rxtk;

import xcrash.XCrash;

/**
 * Tinker application delegate. The real Application forwards its lifecycle calls here, so all
 * per-process setup happens in these two callbacks.
 */
public class ApplicationLike extends DefaultApplicationLike {

    public static boolean HAS_LAUNCHER = false;
    public static boolean NET_CONNECTED = false;
    public static Context mCtx;

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // A null or empty process name fails the ":Zeus" test, so that process gets the full setup
        // in the else branch.
        String processName = AppInitializer.getProcessName(base, android.os.Process.myPid());
        Logger.i("test", "process:"+processName);
        // The ":Zeus" process only keeps running when the "shualiang" preference is set
        if (!TextUtils.isEmpty(processName) && processName.contains(":Zeus"))
        {
            // The flag is read with a false default, so without a stored "shualiang" value this
            // process exits at once.
            if(!PrefsHelper.getBoolean(base, "shualiang", false))
            {
                System.exit(0);
            }
        }
        else {
            // MultiDex goes first in this branch so that classes in secondary dex files can load
            // during the Tinker setup below.
            MultiDex.install(base);

            // The helper is configured and the log implementation set before install runs; keep
            // these calls ahead of install.
            TinkerHelper.setApplicationLike(this);
            TinkerHelper.initCrashProtect();
            TinkerHelper.setRetryEnabled(true);

            TinkerInstaller.setLogIml(new TinkerLogImpl());

            TinkerHelper.install(this);

            Tinker.with(getApplication());

            XCrash.init(base);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
		// mCtx is assigned before the process check, so it is set even in a ":Zeus" process that
		// then exits.
		mCtx = getApplication();
        String processName = AppInitializer.getProcessName(this.getApplication(), android.os.Process.myPid());
        Logger.i("test", "process:"+processName);
        if (!TextUtils.isEmpty(processName) && processName.contains(":Zeus"))
        {
            if(!PrefsHelper.getBoolean(mCtx, "shualiang", false))
            {
                System.exit(0);
            }
        }
		else{
			// With no stored preferences, "showXiaoYu" defaults to false and "showShafa" to true,
			// so only HiSdk initialises.
			if(PrefsHelper.getBoolean(mCtx, "showXiaoYu", false))
			{
				Rxtk.getInstance().init(mCtx);
			}
			if(PrefsHelper.getBoolean(mCtx, "showShafa", true))
			{
				HiSdk.init(mCtx, 0, "YOUR_HISDK_APP_KEY");
			}
			// Runs in every process other than ":Zeus", whatever the two flags hold.
			AppInitializer.init(mCtx);
		}
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

}
