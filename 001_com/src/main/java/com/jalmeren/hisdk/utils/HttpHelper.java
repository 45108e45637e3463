/*
 * Sends HTTP GET requests with query parameters and reports the outcome through callbacks:
 * onSuccess gets the body of a 200 response, onFailure gets the error body of any other status,
 * and onTimeout and onError cover exceptions. Each get call builds the URL with buildUrl, then
 * queues the request on a single-thread executor owned by the instance. Requests from one
 * HttpHelper therefore run one at a time in submission order, and callbacks run on that worker
 * thread. For https URLs the connection gets a fresh TLS socket factory from initSsl and the
 * delegating hostname verifier.
 */
package com.jalmeren.hisdk.utils;

import com.callevik.util.Logger;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpHelper {
    public static final String TAG = HttpHelper.class.toString();
    /**
     * There is one worker per instance, so a slow read delays every later request queued on the
     * same instance.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void get(final String url, final Map<String, String> params, final String userAgent, final HttpInvoker.ResponseCallback responseCallback) {
        // The Thread object is only used as a Runnable. The executor calls its run method on its
        // own worker and never starts it as a separate thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                String realUrl = buildUrl(url, params);
                try {
                    connection = (HttpURLConnection) new URL(realUrl).openConnection();
                    // The scheme test uses the caller's url, not realUrl; both share the same
                    // prefix because buildUrl only appends.
                    if (url.startsWith("https")) {
                        initSsl((HttpsURLConnection) connection);
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                    // The connect phase is bounded at 1.5 s and each read at 15 s. A timeout lands
                    // in the SocketTimeoutException branch and calls onTimeout.
                    connection.setConnectTimeout(1500);
                    connection.setReadTimeout(15000);
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.setRequestProperty("User-agent", userAgent);
                    }
                    connection.setRequestMethod("GET");
                    int responseCode = connection.getResponseCode();
                    // Only status 200 counts as success. Other 2xx codes such as 204 go to the
                    // error-stream branch and onFailure.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger.logTagged(HttpHelper.TAG, "请求成功");
                        if (responseCallback != null) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder response = new StringBuilder();
                            String line;
                            // readLine drops line terminators, so a multi-line body reaches the
                            // callback joined without newlines.
                            while ((line = br.readLine()) != null) {
                                response.append(line);
                            }
                            responseCallback.onSuccess(response.toString());
                        }
                    } else {
                        Logger.logTagged(HttpHelper.TAG, "请求出错");
                        if (responseCallback != null) {
                            InputStream errorStream = connection.getErrorStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = br.readLine()) != null) {
                                response.append(line);
                            }
                            responseCallback.onFailure(response.toString());
                        }
                    }
                } catch (SocketTimeoutException st) {
                    Logger.error(TAG, "请求异常：" + st.getMessage());
                    if (responseCallback != null) {
                        responseCallback.onTimeout();
                    }
                } catch (Throwable e) {
                    Logger.error(TAG, "请求异常：" + e.getMessage());
                    if (responseCallback != null) {
                        responseCallback.onError();
                    }
                } finally {
                    // closes the connection's streams with it
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        executor.execute(thread);
    }

    public final String buildUrl(String url, Map<String, String> params) {
        if (params != null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url).append("?");
            for (String key : params.keySet()) {
                try {
                    if (!TextUtils.isEmpty(params.get(key))) {
                        urlBuilder.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8"));
                    } else {
                        urlBuilder.append(key).append("=").append(params.get(key));
                    }
                    urlBuilder.append("&");
                } catch (UnsupportedEncodingException e) {
                    urlBuilder.append(key).append("=").append(params.get(key)).append("&");
                }
            }
            url = urlBuilder.toString().substring(0, urlBuilder.toString().length() - 1);
        }
        return url;
    }

    /**
     * Delegates each check to the platform default verifier, read at verify time, so it accepts
     * exactly the hostnames that default accepts.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * If context setup fails, the error is only logged and the connection keeps the socket factory
     * it already had.
     */
    public final void initSsl(HttpsURLConnection httpsConnection) {
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // null trust managers keep the platform's default certificate checks
            sslContext.init(null, null, new SecureRandom());
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            Logger.logTagged(TAG, e.getMessage());
        }
    }
}
