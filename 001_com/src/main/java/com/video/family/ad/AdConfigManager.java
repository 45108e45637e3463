/*
 * Fetches the ad channel configuration from the server on a background thread and keeps only the
 * entries whose area, box and channel filters admit this device. It then publishes the ordered
 * list of channel names as a sticky EventBus event with code 2001. A single shared instance keeps
 * the context given to init, which requestConfig later passes to the parsing step, so init must
 * run before requestConfig.
 */
package com.video.family.ad;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import android.arch.taskexecutor.TaskExecutorDelegate;
import com.callevik.i111111l.download.HttpHelper;
import com.video.family.config.ServerConfig;
import com.video.family.event.MessageEvent;
import com.video.family.util.AreaModelFilter;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    private Context context;
    private String userAgent;
    private Handler handler;
    private static volatile AdConfigManager instance;

    private ThreadPoolExecutor executor;

    private AdConfigManager() {
    }

    /**
     * Creates the one shared instance on first use. The method lock and the inner class lock both
     * guard creation, so concurrent first callers get the same object.
     */
    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the context that parseConfig uses later and builds a pool that keeps no idle core
     * threads and grows to at most three. The user agent comes from the JVM's http.agent property
     * and is only logged here. new Handler() binds to the calling thread's Looper, so this needs a
     * thread that has one, such as the main thread.
     */
    public void init(Context context) {
        this.context = context;
        executor = new ThreadPoolExecutor(0, 3,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), Executors.defaultThreadFactory());
        userAgent = System.getProperty("http.agent");
        handler = new Handler();
        Log.d("Track", "userAgent:" + userAgent);
    }

    /**
     * Hands the HTTP request and parsing to the shared background executor and returns at once
     * with no result; the list arrives later through EventBus.
     */
    public void requestConfig() {
        TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                parseConfig(context);
            }
        });
    }

    /**
     * Puts "advconfig" into the key_ path, so an apiUrl of X gives
     * X/live-api/config/key_advconfig.json. An empty response, a code other than 10000 or
     * malformed JSON ends without posting anything.
     */
    private void parseConfig(Context context) {
        String url = String.format("%s/live-api/config/key_%s.json", ServerConfig.apiUrl, "advconfig");
        String string = HttpHelper.getInstance().get(url);
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                int code = jsonObject.optInt("code");
                if (code == 10000) {
                    // getJSONArray throws when "data" is missing, which lands in the catch, so
                    // nothing is posted.
                    JSONArray data = jsonObject.getJSONArray("data");
                    int maxPriority = 0;
                    ArrayList<String> channelList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        // An entry with no priority gets -1, which never beats maxPriority's
                        // starting 0, so it is appended after the others.
                        int priority = jsonObj.optInt("priority", -1);
                        String openArea = jsonObj.optString("openArea");
                        String shieldAreas = jsonObj.optString("shieldAreas");
                        String openBox = jsonObj.optString("openBox");
                        String shieldBox = jsonObj.optString("shieldBox");
                        String openChannel = jsonObj.optString("openChannel");
                        String shieldChannel = jsonObj.optString("shieldChannel");
                        if (AreaModelFilter.isAllowed(context, openArea, shieldAreas, openBox, shieldBox)
                                && AreaModelFilter.isChannelAllowed(context, openChannel, shieldChannel)) {
                            // the highest priority channel seen so far goes to the front
                            if (priority > maxPriority) {
                                // Priorities 2, 5, 3 in server order give [5, 2, 3]: 2 beats 0 and
                                // goes first, 5 beats 2 and goes first, and 3 does not beat 5 so
                                // it is appended. A tie is appended, not moved forward.
                                channelList.add(0, jsonObj.optString("channel"));
                                maxPriority = priority;
                            } else
                                channelList.add(jsonObj.optString("channel"));
                        }
                    }
                    // Posted even when no entry passed the filters, so subscribers get an empty
                    // list rather than no event.
                    MessageEvent<ArrayList<String>> wrapper = new MessageEvent<>(2001, channelList);
                    // Sticky, so a launcher that registers after the list came still gets it.
                    EventBus.getDefault().postSticky(wrapper);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
