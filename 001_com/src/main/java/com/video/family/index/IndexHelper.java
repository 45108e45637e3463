/*
 * Keeps the cached "index" file in the cache directory up to date. updateIndex reads
 * ServerConfig.apiUrl when it is called, so it asks whichever host was last chosen or the default.
 * It compares the server's version with the stored "indexVer" and downloads the newer file. If the
 * cached file is still empty afterwards, it falls back to the bundled asset.
 */
package com.video.family.index;

import android.content.Context;
import android.text.TextUtils;

import com.callevik.util.FileUtil;
import com.callevik.util.Logger;
import com.callevik.i111111l.download.DownloadListenerAdapter;
import com.callevik.i111111l.download.HttpHelper;
import com.video.family.config.ServerConfig;
import com.video.family.util.PrefsHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexHelper {

    public static void updateIndex(final Context context) {
        String url = String.format("%s/live-api/config/key_custom.json", ServerConfig.apiUrl);
        String data = HttpHelper.getInstance().get(url);
        Logger.d("IndexHelper", "result:" + data);
        final File file = new File(context.getCacheDir(), "index");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code");
                // The success code here is 10000, unlike the 100 that ServerConfig expects.
                if (code == 10000) {
                    JSONObject obj = json.getJSONObject("data");
                    final long version = obj.optLong("version");
                    long lastVer = getIndexVersion(context);
                    Logger.d("IndexHelper", "lastVer:" + lastVer);
                    // Example: stored 3, server 4 downloads; server 3 skips. A missing version
                    // reads as 0 and never beats the default of 0.
                    if (version > lastVer) {
                        if (file.exists()) file.delete();
                        String fileUrl = obj.optString("url");
                        HttpHelper.getInstance().download(fileUrl, file, new DownloadListenerAdapter() {
                            @Override
                            public void onSuccess(File file) {
                                Logger.d("IndexHelper", "Index onSuccess:" + version);
                                // The version is saved only on success, so a failed download keeps
                                // the old number and is retried on the next call.
                                PrefsHelper.putLong(context, "indexVer", version);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs whether or not the fetch worked; a missing or empty file is replaced with the
        // bundled asset.
        if (TextUtils.isEmpty(FileUtil.readFile(file))) {
            Logger.d("IndexHelper", "use asset:" + getIndexVersion(context));
            //兜底
            PrefsHelper.putLong(context, "indexVer", 0);
            writeIndex(context, FileUtil.readAsset(context, "index"));
        }
    }

    public static long getIndexVersion(Context context) {
        return PrefsHelper.getLong(context, "indexVer", 0);
    }

    /**
     * Static synchronized, so it locks on the class and writes to the same file path that
     * updateIndex checks.
     */
    private synchronized static void writeIndex(Context context, String index) {
        File file = new File(context.getCacheDir(), "index");
        FileUtil.writeFile(index, file);
    }
}
