/*
 * Runs application start-up work only in the process named after the package, or when the process
 * name cannot be found. On the calling thread it caches the version, starts Umeng analytics and
 * sends an app_create event, sets up the database context and logcat dump, initializes the ad
 * config and installs native libraries through Tinker. It then starts a background task that polls
 * once a second until the network is connected, refreshes the server hosts, marks the network as
 * up, requests the ad config and fans out further background jobs via initDelayed. The order
 * matters because later steps read values that earlier ones set, such as the version code and the
 * chosen API host.
 */
package com.video.family.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.callevik.util.Logger;
import android.arch.taskexecutor.TaskExecutorDelegate;
import com.core.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.video.family.banner.BannerManager;
import com.video.family.base.ApplicationLike;
import com.video.family.config.ServerConfig;
import com.video.family.index.IndexHelper;
import com.video.family.index.PlayerState;
import com.video.family.tinker.TinkerConfig;
import com.video.family.tinker.TinkerHelper;
import com.video.family.ad.AdConfigManager;
import com.video.family.database.DaoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInitializer {
    public static void init(final Context context){
        // A null name, returned when the process list is unavailable, is treated as the main
        // process so start-up still runs.
        String processName = getProcessName(context, android.os.Process.myPid());
        // only initialize in the main process
        if (TextUtils.isEmpty(processName) || TextUtils.equals(processName, context.getPackageName())) {
            Logger.i("processName:" + processName);

            // Must come first: ChannelHelper and the banner URL read the version code cached here.
            AppUtils.initVersion(context);

            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
            // The channel comes from ChannelHelper and falls back to 1000 when none is saved or
            // packed in the apk.
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", ChannelHelper.getChannel(context, "1000"));
            MobclickAgent.startWithConfigure(config);
            // onResume now and onPause 500 ms later on the main thread bracket a brief analytics
            // session for the start-up itself.
            MobclickAgent.onResume(context);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onPause(context);
                }
            }, 500);

            SharedPreferences remote = context.getSharedPreferences("remote", Context.MODE_PRIVATE);
            Map<String, String> appCreate = new HashMap<>();
            // The remote version is 0 until the "remote" prefs hold one.
            appCreate.put("tinkerVer", String.valueOf(TinkerConfig.tinkerVersion));
            appCreate.put("remoteVer", String.valueOf(remote.getInt("version", 0)));
            appCreate.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
            MobclickAgent.onEvent(context, "app_create", AppUtils.addDeviceInfo(context, appCreate));

            // DaoManager receives the context here, before the background jobs below are started.
            DaoManager.getInstance().setContext(context);
            FeedbackLogUploader.getInstance().dumpLogcat(context);

            final AdConfigManager adConfigManager = AdConfigManager.getInstance();
            adConfigManager.init(context);

            // Installs the armeabi-v7a native libraries through Tinker's loader on the calling
            // thread.
            com.tencent.tinker.lib.library.TinkerLoadLibrary.installNavitveLibraryABI(context, "armeabi-v7a");

            TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
                @Override
                public void run() {
                    Logger.i("开始检测网络");
                    // Polls once a second with no upper bound; an interrupt is printed and polling
                    // continues.
                    while (!NetworkUtils.isConnected()) {
                        Logger.i("等待网络初始化");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.i("网络连接成功");
                    // Hosts are refreshed before the flag is set and before any request below, so
                    // those requests go to the refreshed hosts.
                    ServerConfig.refreshHosts(context);
                    ApplicationLike.NET_CONNECTED = true;
                    // The ad tags (2001) need the hosts just chosen.
                    adConfigManager.requestConfig();
                    // Runs only after connectivity and the host refresh, so the delayed fetches
                    // use the chosen hosts.
                    initDelayed(context);

                    // auto start
                    AppUtils.autoStartIfNeeded(context);
                }
            });
        }
    }

    /**
     * Initializes Tinker on the current background thread, then queues two independent jobs that
     * may run in parallel: player state loading with DNS resolution of the API host, and a job
     * that runs the remote loader, region report, index update and banner fetch in that order.
     */
    private static void initDelayed(final Context context) {
        TinkerHelper.init(context);

        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                PlayerState.getInstance(context).load();
                NetworkUtils.resolveHost(ServerConfig.apiUrl.replace("https://", ""));
            }
        });

        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                RemoteLoader.init(context);
                AreaModelFilter.reportRegionInfo(context);
                IndexHelper.updateIndex(context);
                BannerManager.getInstance().fetchBanners(context);
            }
        });
    }

    /**
     * Looks up this pid in the running-process list; returns null if the list is unavailable or
     * has no entry for the pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
