/*
 * Resolves the distribution channel and caches it in a static field for the rest of the process.
 * It first checks the "setting" preferences, where a saved value counts only if it was stored
 * under the same version code. It then looks for a META-INF entry in the installed apk and saves
 * what it finds with the current version code. When both lookups come up empty the caller's
 * default is returned but not cached, so later calls try again.
 */
package com.video.family.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper {
    /**
     * Process-wide cache; failed lookups set it to "", which the emptiness checks treat as unset.
     */
    private static String channel;

    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readApkChannel(context, "vChannel");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }
        // The default is not stored, so the whole lookup runs again on the next call.
        return defaultChannel;
    }

    // reads the channel from a "META-INF/<prefix>_<channel>" entry of the installed apk
    private static String readApkChannel(Context context, String prefix) {
        String apkPath = context.getApplicationInfo().sourceDir;
        String channel = "";
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(apkPath);
            String prefixFull = "META-INF/" + prefix;
            Enumeration<?> entries = apkZip.entries();
            String zipEntryName = "";
            while (entries.hasMoreElements()) {
                ZipEntry localEntry = (ZipEntry) entries.nextElement();
                String entryName = localEntry.getName();
                // The first entry in zip order that has the prefix wins; later matches are
                // ignored.
                if (entryName.startsWith(prefixFull)) {
                    zipEntryName = entryName;
                    break;
                }
            }
            // Example: META-INF/vChannel_tv_01 splits into three parts, and the substring after
            // the first part plus one underscore gives tv_01, so later underscores stay in the
            // channel. With no match the name is "", the split has one part, and the result is "".
            String[] channelInfoList = zipEntryName.split("_");
            if (channelInfoList != null && channelInfoList.length >= 2) {
                channel = zipEntryName.substring(channelInfoList[0].length() + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return channel;
    }

    private static void saveChannel(Context context, String c) {
        // MODE_MULTI_PROCESS rereads the file from disk so writes from other processes are seen;
        // it is the same "setting" file AppUtils uses.
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("vChannel", c);
        // The stored version ties the saved channel to this build, so after an update the apk is
        // read again.
        editor.putInt("channel_version", AppUtils.getVersionCode());
        editor.commit();
    }

    private static String loadSavedChannel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
        int currentVersion = AppUtils.getVersionCode();
        // A saved channel counts only when a version was stored and it equals the current code;
        // otherwise "" sends the caller on to the apk.
        if (currentVersion == -1) {
            return "";
        }
        int version = preferences.getInt("channel_version", -1);
        if (version == -1) {
            return "";
        }
        if (currentVersion != version) {
            return "";
        }
        return preferences.getString("vChannel", "");
    }
}
