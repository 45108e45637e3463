/*
 * Downloads a banner list from the API, keeps the entries that pass the region and box filter, and
 * hands them out one at a time in rotation. fetchBanners does a blocking HTTP get and is called
 * from a background task in AppInitializer. It replaces the shared list under a lock on that list
 * and posts a Glide preload of the first image to the main thread. nextBanner takes the same lock,
 * returns the banner at the current index, advances the index with wrap-around and preloads the
 * image the following call will return.
 */
package com.video.family.banner;

import android.content.Context;
import android.arch.AutoFitHelper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.callevik.util.CollectionUtils;
import com.callevik.util.Logger;
import android.arch.taskexecutor.TaskExecutorDelegate;
import com.callevik.i111111l.download.HttpHelper;
import com.video.family.config.ServerConfig;
import com.video.family.util.AppUtils;
import com.video.family.util.AreaModelFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {
    private static volatile BannerManager instance;

    /**
     * Lazily creates the single shared instance; the volatile field and the class lock keep it to
     * one instance across threads.
     */
    public static synchronized BannerManager getInstance(){
        if(instance == null){
            synchronized (BannerManager.class){
                if(instance == null){
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Current rotation list and also the lock object for fetchBanners and nextBanner; it is only
     * cleared and refilled, never reassigned.
     */
    private ArrayList<BannerItem> items = new ArrayList<>();
    /**
     * Position of the banner the next nextBanner call returns; kept within 0..size-1 whenever the
     * list is non-empty.
     */
    private int index = 0;

    public BannerManager(){}

    /**
     * Shared Glide options for every preload: no transformation, all variants cached on disk, and
     * the memory cache skipped, so preloads only fill the disk cache.
     */
    public final RequestOptions imageOptions = RequestOptions.noTransformation()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true);

    public void fetchBanners(final Context context) {
        String url = String.format("%s/live-api/pic/type_%s/channel_%s/version_%s.json",
                ServerConfig.apiUrl, "3", AppUtils.getChannel(context), String.valueOf(AppUtils.getVersionCode()));
        // Blocking request; a null or empty response leaves the current banner list untouched.
        String content = HttpHelper.getInstance().get(url);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject res = new JSONObject(content);
                // getJSONObject throws if "info" is missing, which abandons the whole parse
                // through the catch below; "info" is only logged.
                JSONObject d = res.getJSONObject("info");
                Logger.d("version:" + d.optString("version"));
                // getJSONArray throws rather than returning null, so a missing "data" also ends in
                // the catch; an empty array keeps the old list.
                final JSONArray array = res.getJSONArray("data");
                if (array != null && array.length() != 0) {
                    final ArrayList<BannerItem> banners = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // d is reused for each entry; optString yields "" for absent keys, so
                        // every field of the item is non-null.
                        d = array.getJSONObject(i);
                        BannerItem item = new BannerItem();
                        item.img = d.optString("img");
                        item.action = d.optString("action");
                        item.key = d.optString("key");
                        item.value = d.optString("value");
                        item.title = d.optString("title");

                        item.area = d.optString("area");
                        item.areaBlock = d.optString("areaBlock");
                        item.box = d.optString("box");
                        item.boxBlock = d.optString("boxBlock");

                        // Entries AreaModelFilter rejects for this device are dropped here, so the
                        // filtered list can end up empty.
                        if(AreaModelFilter.isAllowed(context, item.area, item.areaBlock, item.box, item.boxBlock)){
                            banners.add(item);
                        }
                    }
                    // If every entry was filtered out, the old list stays rather than being
                    // cleared.
                    if (!CollectionUtils.isEmpty(banners)) {
                        // preload the first banner image on the main thread
                        final String img = banners.get(0).img;
                        TaskExecutorDelegate.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Preloads at 800 x 284 scaled through AutoFitHelper, the same
                                // size nextBanner uses.
                                Glide.with(context).load(img)
                                        .apply(imageOptions)
                                        .preload(AutoFitHelper.scaleDimension(context, 800), AutoFitHelper.scaleDimensionAlt(context, 284));
                            }
                        });
                        // Clearing and refilling happen under the lock, so nextBanner never sees a
                        // half-filled list.
                        synchronized (items) {
                            items.clear();
                            items.addAll(banners);
                            // a shorter list starts the rotation again
                            if (index > items.size() - 1) {
                                index = 0;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // returns the current banner and advances the rotation index
    public BannerItem nextBanner(Context context) {
        synchronized (items) {
            BannerItem item = null;
            if (!CollectionUtils.isEmpty(items)) {
                // Example with three items and index 2: returns item 2, index becomes 3 and wraps
                // to 0, and item 0's image is preloaded.
                int temp = index;
                item = items.get(temp);
                index++;
                if (index > items.size() - 1) {
                    index = 0;
                }
                // Prefetches the banner of the next call. With a single item the index wraps back
                // to 0, equals temp, and no load is issued.
                if (index != temp) {
                    Glide.with(context).load(items.get(index).img)
                            .apply(imageOptions)
                            .preload(AutoFitHelper.scaleDimension(context, 800), AutoFitHelper.scaleDimensionAlt(context, 284));
                }
            }
            // Null while the list is empty, for example before the first fetch that yields any
            // allowed banner.
            return item;
        }
    }
}
