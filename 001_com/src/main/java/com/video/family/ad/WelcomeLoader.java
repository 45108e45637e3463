/*
 * Manages the welcome screen picture. updateWelcome first posts the item saved in the "welcome"
 * preferences so the screen can show at once. It then fetches the server list for this channel and
 * version code, filters it by area and box, deletes cached pictures that are no longer listed, and
 * calls applyItem. applyItem downloads the chosen picture if it is missing and posts it when
 * freshly downloaded. It then prefetches the next item and saves it as the one for the following
 * start, so items rotate across launches; loadBitmap decodes a cached picture for display.
 */
package com.video.family.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import android.arch.taskexecutor.TaskExecutorDelegate;
import com.base.util.FileNameUtil;
import com.callevik.util.FileUtil;
import com.callevik.util.Logger;
import com.callevik.i111111l.download.HttpHelper;
import com.video.family.config.ServerConfig;
import com.video.family.util.AppUtils;
import com.video.family.util.AreaModelFilter;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeLoader {
    /**
     * Show times default to -1 when missing from server JSON but to 3 when read back from
     * preferences. The private filter fields are only read inside this loader.
     */
    public static class WelcomeItem {
        public String imageUrl;
        public String key;
        public String value;
        public String action;
        public int minShowTime;
        public int maxShowTime;
        public int playTime;
        public String title;
        private String area;
        private String areaBlock;
        private String box;
        private String boxBlock;
        private String videoUrl;
    }

    public static void updateWelcome(Context context) {
        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // Preferences hold only one item, the one chosen on the previous run. On the first
                // run url is empty and both show times fall back to 3.
                SharedPreferences sp = context.getSharedPreferences("welcome", Context.MODE_PRIVATE);
                String url = sp.getString("wel_url", "");
                WelcomeItem item = new WelcomeItem();
                item.title = sp.getString("wel_title", "");
                item.imageUrl = url;
                item.key = sp.getString("wel_key", "");
                item.value = sp.getString("wel_value", "");
                item.action = sp.getString("wel_action", "");
                item.maxShowTime = sp.getInt("wel_max", 3);
                item.minShowTime = sp.getInt("wel_min", 3);
                // Posted before any network work, even when url is empty, so the subscriber gets
                // the saved (possibly blank) item right away.
                EventBus.getDefault().post(item);
                // Fills the path as type_1/channel_C/version_N.json, where C is this build's
                // channel and N its version code.
                String configUrl = String.format("%s/live-api/pic/type_%s/channel_%s/version_%s.json",
                        ServerConfig.apiUrl, "1", AppUtils.getChannel(context),
                        String.valueOf(AppUtils.getVersionCode()));
                String string = HttpHelper.getInstance().get(configUrl);
                if (!TextUtils.isEmpty(string)) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // getJSONObject throws when "info" is missing, so the whole update is
                        // skipped through the catch; the version is only logged.
                        JSONObject versionInfo = jsonObject.getJSONObject("info");
                        String verStr = versionInfo.optString("version");
                        Logger.log("version:" + verStr);
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Returning here also skips the cache cleanup, so cached pictures stay
                        // when the server lists no items.
                        if (data == null || data.length() == 0)
                            return;
                        ArrayList<WelcomeItem> items = new ArrayList<>();
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject itemJson = data.getJSONObject(i);
                            WelcomeItem welcomeItem = new WelcomeItem();
                            welcomeItem.imageUrl = itemJson.optString("img");
                            welcomeItem.action = itemJson.optString("action");
                            welcomeItem.key = itemJson.optString("key");
                            welcomeItem.value = itemJson.optString("value");
                            welcomeItem.title = itemJson.optString("title");
                            welcomeItem.area = itemJson.optString("area");
                            welcomeItem.areaBlock = itemJson.optString("areaBlock");
                            welcomeItem.box = itemJson.optString("box");
                            welcomeItem.boxBlock = itemJson.optString("boxBlock");
                            welcomeItem.videoUrl = itemJson.optString("videoUrl");
                            welcomeItem.minShowTime = itemJson.optInt("showtimeMin", -1);
                            welcomeItem.maxShowTime = itemJson.optInt("showtimeMax", -1);
                            welcomeItem.playTime = itemJson.optInt("showTimePlay", -1);
                            // Only items that pass the filter go into items and urls, together, so
                            // both lists share indexes and an index found in urls picks the
                            // matching item.
                            if (AreaModelFilter.isAllowed(context, welcomeItem.area, welcomeItem.areaBlock, welcomeItem.box, welcomeItem.boxBlock)) {
                                items.add(welcomeItem);
                                urls.add(welcomeItem.imageUrl);
                            }
                        }
                        // mkdir creates only the last directory, which is enough because the cache
                        // directory already exists.
                        File img = new File(context.getCacheDir() + "/pic/");
                        if (!img.exists()) {
                            img.mkdir();
                        }
                        // remove cached pictures that no longer belong to any item
                        File[] files = img.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                boolean del = true;
                                for (WelcomeItem welcomeItem : items) {
                                    // A file survives only when its name equals
                                    // FileNameUtil.fromUrl of some kept item's image URL. This
                                    // also removes pictures of items the filter dropped.
                                    String name = FileNameUtil.fromUrl(welcomeItem.imageUrl);
                                    if (name.equals(file.getName())) {
                                        del = false;
                                        break;
                                    }
                                }
                                if (del) {
                                    file.delete();
                                    Logger.log("delete:" + file.getName());
                                }
                            }
                        }
                        // Continues the rotation from the saved item when its url is still in the
                        // filtered list; otherwise it starts from item 0. If no item passed the
                        // filter, nothing is applied and the preferences keep the old item.
                        int i = urls.indexOf(url);
                        if (!TextUtils.isEmpty(url) && i >= 0) {
                            applyItem(sp, items, i, context);
                        } else if (items.size() > 0) {
                            applyItem(sp, items, 0, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns null for a null item, or when decodeFile cannot read the file, for example because
     * the picture has not been downloaded yet.
     */
    public static Bitmap loadBitmap(Context context, WelcomeItem item) {
        Bitmap bitmap = null;
        if (item != null) {
            String picPath = FileUtil.getFilePath(context, "/pic/", item.imageUrl);
            bitmap = BitmapFactory.decodeFile(picPath);
        }
        return bitmap;
    }

    /**
     * Needs a non-empty list and an index within it; updateWelcome only calls it under those
     * conditions.
     */
    private static void applyItem(SharedPreferences sp, ArrayList<WelcomeItem> items, int i, Context context) {
        WelcomeItem current;
        current = items.get(i);
        String picPath = FileUtil.getFilePath(context, "/pic/", current.imageUrl);
        File picFile = new File(picPath);
        // An existing file means no download and no post, since this item was already shown from
        // preferences. A fresh successful download is posted so the screen can switch to the real
        // picture.
        if (!picFile.exists()) {
            if (HttpHelper.getInstance().download(current.imageUrl, picFile)) {
                EventBus.getDefault().post(current);
            }
        }
        // prefetch the next item and remember it for the next start
        WelcomeItem next = items.get((i + 1) % items.size());
        String nextPic = FileUtil.getFilePath(context, "/pic/", next.imageUrl);
        // The result is not checked, so the next item is saved even if its picture did not arrive.
        // On the next start that url is found in the list and applyItem downloads the picture
        // again when it is missing.
        HttpHelper.getInstance().download(next.imageUrl, new File(nextPic));
        // Only the fields shown below are stored, so playTime and videoUrl of a restored item are
        // not carried over. apply() writes in the background without reporting failure.
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("wel_url", next.imageUrl);
        edit.putString("wel_key", next.key);
        edit.putString("wel_value", next.value);
        edit.putString("wel_action", next.action);
        edit.putString("wel_title", next.title);
        edit.putInt("wel_max", next.maxShowTime);
        edit.putInt("wel_min", next.minShowTime);
        edit.apply();
    }
}
