/*
 * Static helpers shared across the app: cached package version, the "setting" preferences, a
 * device identifier kept in three places, the distribution channel, a writable storage directory,
 * device info for analytics events, a foreground check and an auto-launch shortly after boot. The
 * version fields stay 0 and null until initVersion runs, which AppInitializer does first. getUuid
 * checks preferences, then a file in the storage directory, then system settings, and copies the
 * value it finds or creates into preferences and, depending on where it came from, into the file
 * and system settings, so later calls find it sooner.
 */
package com.video.family.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.callevik.util.Logger;
import com.callevik.util.PlayerManager;
import com.umeng.analytics.AnalyticsConfig;
import com.video.family.base.ApplicationLike;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppUtils {
    /**
     * 0 until initVersion succeeds; ChannelHelper and the banner URL both read it.
     */
    private static int versionCode;
    private static String versionName;

    /**
     * A NameNotFoundException leaves both cached values unchanged and is only printed.
     */
    public static void initVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    /**
     * Null for a null context, which getUuid tolerates by skipping every preference write.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context != null ? context.getSharedPreferences("setting", Context.MODE_PRIVATE) : null;
    }

    public static String getUuid(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // A null context gives "" here, so the lookup chain below still runs but nothing is saved
        // to preferences.
        String uuid = prefs != null ? prefs.getString("custom_uuid", null) : "";
        try {
            if (TextUtils.isEmpty(uuid)) {
                // The file lives in the storage directory and is created empty if missing; file is
                // null when that fails.
                File file = getUuidFile(context, "analytic_uuid");
                if (com.callevik.util.FileUtil.exists(file)) {
                    String fileUuid = com.callevik.util.FileUtil.readFile(file);
                    uuid = fileUuid;
                }

                // An empty or missing file falls through to the copy in system settings.
                if (TextUtils.isEmpty(uuid)) {
                    uuid = getUuidFromSystem(context);
                    if (TextUtils.isEmpty(uuid)) {
                        // A new random UUID is made only when all three sources are empty; it is
                        // then written to preferences, the file and system settings where each is
                        // available.
                        uuid = UUID.randomUUID().toString();
                        if (prefs != null) {
                            prefs.edit().putString("custom_uuid", uuid).commit();
                        }
                        if (com.callevik.util.FileUtil.exists(file)) {
                            com.callevik.util.FileUtil.writeFile(uuid, file);
                        }
                        saveUuidToSystem(context, uuid);
                    } else {
                        if (com.callevik.util.FileUtil.exists(file)) {
                            com.callevik.util.FileUtil.writeFile(uuid, file);
                        }
                        if (prefs != null) {
                            prefs.edit().putString("custom_uuid", uuid).commit();
                        }
                    }
                } else if (prefs != null) {
                    prefs.edit().putString("custom_uuid", uuid).commit();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static String getUuidFromSystem(Context context) {
        String uuid = null;
        try {
            // Any exception from the settings read yields null.
            uuid = Settings.System.getString(context.getContentResolver(), "custom_uuid");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("zip", "getUuid2System fail");
        }
        return uuid;
    }

    public static void saveUuidToSystem(Context context, String uuid) {
        try {
            // A refused write is printed and ignored, leaving the identifier only in preferences
            // and the file.
            Settings.System.putString(context.getContentResolver(), "custom_uuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("zip", "putUuid2System fail");
        }
    }

    /**
     * Returns the file only if it exists after the create attempt, and null on any failure.
     */
    public static File getUuidFile(Context context, String fileName) {
        try {
            File file = new File(getStorageDir(context), fileName);
            if (!com.callevik.util.FileUtil.exists(file)) {
                file.createNewFile();
            }
            if (com.callevik.util.FileUtil.exists(file)) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Caches the analytics channel in "setting" under "channel" once it is non-empty. Returns
     * "unknown" for a null context or a null channel; an empty channel is returned as is and is
     * not saved.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return "unknown";
        }
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String channel = prefs.getString("channel", null);
        if (channel == null) {
            channel = AnalyticsConfig.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                prefs.edit().putString("channel", channel).commit();
            }
        }
        return channel != null ? channel : "unknown";
    }

    /**
     * Prefers a myTV folder on mounted external storage when it can be created and is both
     * readable and writable; otherwise falls back to the app cache directory.
     */
    public static String getStorageDir(Context context) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File targetDirectory = Environment.getExternalStorageDirectory();
                File fullPathFile = new File(targetDirectory, "myTV");
                if (!fullPathFile.exists()) {
                    fullPathFile.mkdirs();
                }
                if (fullPathFile.exists()) {
                    com.callevik.util.FileUtil.makeAccessible(fullPathFile);
                    if (fullPathFile.canWrite() && fullPathFile.canRead()) {
                        return fullPathFile.getAbsolutePath();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        File targetDirectory = context.getCacheDir();
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        if (!targetDirectory.exists()) {
            // Thrown only when even the cache directory cannot be created; getUuidFile catches it
            // and returns null.
            throw new IllegalArgumentException("您的设备不支持缓存目录的创建，会影响你的使用体验！！！");
        }
        com.callevik.util.FileUtil.makeAccessible(targetDirectory);
        return targetDirectory.getAbsolutePath();
    }

    /**
     * Adds or overwrites area, city, region, isp and channel in the given map (a new one if null)
     * and returns it, so the caller's own map is modified.
     */
    public static Map<String, String> addDeviceInfo(Context context, Map<String, String> data) {
        if (data == null) {
            data = new HashMap<String, String>();
        }
        data.put("area", com.callevik.util.DeviceInfo.getStoredArea(context));
        data.put("city", com.callevik.util.DeviceInfo.getCity(context));
        data.put("region", com.callevik.util.DeviceInfo.getRegion(context));
        data.put("isp", com.callevik.util.DeviceInfo.getIsp(context));
        data.put("channel", getChannel(context));
        return data;
    }

    public static boolean isAppForeground(Context context) {
        boolean isTop = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the top task; any failure, including an empty task list, counts as not being
            // in the foreground.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            ComponentName cn = runningTaskInfo.topActivity;
            isTop = context.getPackageName().equals(cn.getPackageName());
            Logger.d("isInforground", "name-->" + cn.getPackageName() + "--class-->" + cn.getClassName() + "--isTop-->" + isTop);
        } catch (Throwable e) {
            e.printStackTrace();
            isTop = false;
        }
        return isTop;
    }

    public static void autoStartIfNeeded(Context context) {
        // Launches only when auto start is enabled, no launcher flag is set, the app is not in
        // front, and the device has been up less than five minutes (1000 * 60 * 5 = 300000 ms).
        if (PrefsHelper.getBoolean(context, "set_auto_start")
                && !ApplicationLike.HAS_LAUNCHER
                && !AppUtils.isAppForeground(context)
                && SystemClock.uptimeMillis() < 1000 * 60 * 5) {
            // target is getCurrentTime minus uptime, which stays nearly constant across calls
            // within one boot while both advance together.
            long target = PlayerManager.getInstance().getCurrentTime() - SystemClock.uptimeMillis();
            long bootTime = PrefsHelper.getLong(context, "bootTime");
            // Launches only when target differs from the stored value by more than 10 s; for
            // example, a stored 1000000 and a target of 1004000 differ by 4000, so nothing
            // happens. The stored value is updated before the launch attempt.
            if (Math.abs(bootTime - target) > 10000) {
                PrefsHelper.putLong(context, "bootTime", target);
                try {
                    // getLaunchIntentForPackage returns null when there is no launch activity; the
                    // resulting exception is caught and nothing starts.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    Logger.i("APP BOOT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
