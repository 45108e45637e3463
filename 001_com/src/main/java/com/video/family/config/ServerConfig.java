/*
 * Chooses working API, log, upload and proxy hosts and keeps them in the "config" preferences and
 * in the static apiUrl and logUrl fields. refreshHosts first restores the stored hosts, then gets
 * a route list from the restored API host through fetchEncryptedDomains, which caches any accepted
 * response. If that fails it falls back to the cached copy or the bundled config.json via
 * readCachedHostConfig. It decodes each route in turn and adopts the first one whose API host
 * passes checkApi, persisting its hosts. checkApi also hands the server time to PlayerManager, so
 * every successful probe has that side effect.
 */
package com.video.family.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callevik.util.ChannelCodec;
import com.callevik.util.FileUtil;
import com.callevik.util.Logger;
import com.callevik.util.PlayerManager;
import com.callevik.i111111l.download.HttpHelper;
import com.video.family.util.PayloadDecoder;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    /**
     * Starting host; refreshHosts overwrites it, and other code such as IndexHelper reads it when
     * building request URLs.
     */
    public static String apiUrl = "https://primary.service.example";
    public static String logUrl = "https://logging.service.example";

    public static void refreshHosts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        // The API host falls back to the same literal as the field's initial value, while logUrl
        // falls back to whatever it currently holds.
        apiUrl = prefs.getString("apiHost", "https://primary.service.example");
        logUrl = prefs.getString("logHost", logUrl);
        //获取key_encryptDomain
        String data = fetchEncryptedDomains(context, apiUrl);
        if (TextUtils.isEmpty(data)) {
            // Fallback order: a fresh network response, then the last accepted response cached
            // under hostConfig, then the bundled asset.
            data = readCachedHostConfig(context);
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // A missing "data" array throws JSONException, which is caught below, leaving the
                // hosts as restored from preferences.
                JSONArray routes = json.getJSONArray("data");
                //轮询返回的线路
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject server = routes.getJSONObject(i);
                    //解密接口和日志接口
                    String api = PayloadDecoder.decode(server.getString("apiHost"));
                    // Each candidate costs one network probe; the first route that passes wins and
                    // the break below stops the search.
                    if (checkApi(api)) {
                        apiUrl = api;
                        prefs.edit().putString("apiHost", apiUrl).apply();

                        String up = PayloadDecoder.decode(server.getString("upHost"));
                        if (isValidHttpUrl(up)) {
                            prefs.edit().putString("upHost", up).apply();
                        }

                        String log = PayloadDecoder.decode(server.getString("logHost"));
                        if (isValidHttpUrl(log)) {
                            prefs.edit().putString("logHost", log).apply();
                            // logUrl changes only when the decoded value is a valid URL; otherwise
                            // it keeps its earlier value.
                            logUrl = log;
                        }

                        String proxy = PayloadDecoder.decode(server.getString("proxyHost"));
                        // The proxy host only has to be non-empty; it gets no scheme check.
                        if (!TextUtils.isEmpty(proxy)) {
                            prefs.edit().putString("proxyHost", proxy).apply();
                        }

                        Logger.i("test", "api:" + apiUrl);
                        Logger.i("test", "up:" + up);
                        Logger.i("test", "log:" + log);
                        Logger.i("test", "proxy:" + proxy);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static String fetchEncryptedDomains(Context context, String api) {
        String url = String.format("%s/live-api/config/key_encryptDomain.json", api);
        String data = HttpHelper.getInstance().get(url);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.optInt("code");
                // Only code 100 counts as success, so the cache only ever holds a response that
                // carried that code.
                if (code == 100) {
                    //写入本地缓存
                    SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
                    prefs.edit().putString("hostConfig", data).apply();
                    return data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty string tells refreshHosts to use the cached or bundled config.
        return "";
    }

    private static String readCachedHostConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        String data = prefs.getString("hostConfig", "");
        if (TextUtils.isEmpty(data)) {
            // The bundled asset is read only when no response has been cached yet.
            data = FileUtil.readAsset(context, "config.json");
        }
        return data;
    }

    private static boolean isValidHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 访问测试
     */
    public static boolean checkApi(String apiHost) {
        String url = String.format("%s/live-api/live/time.json", apiHost);
        Logger.i("ServerConfig", "start checkApi:" + url);
        // POST with an empty body and no media type; the response body is expected to be the
        // server time.
        String result = HttpHelper.getInstance().post(url, RequestBody.create(null, ""));
        Logger.i("ServerConfig", "checkApi:" + url + "\n" + result);
        //服务器返回的时间晚于该时间戳才使用
        if (!TextUtils.isEmpty(result)) {
            long time = ChannelCodec.parseLong(result);
            // A parsed value at or below this fixed cutoff fails the check, so a host only counts
            // when it returns a large enough time value.
            if (time > 1577246558169L) {
                PlayerManager.getInstance().setServerTime(time);
                return true;
            }
        }
        return false;
    }
}
