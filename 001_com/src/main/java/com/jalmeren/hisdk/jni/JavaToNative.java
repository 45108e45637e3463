/*
 * Wraps native routines for AES, RSA and Base64 string conversion, the SDK version, an init config
 * array and default report URLs, and runs native GET and POST requests on new threads. Each
 * request method builds its query or body on a fresh thread, calls Cget or Cpost, and reads the
 * native result as a numeric code, an '=' sign and a body. Code 0 goes to onResponse, 28 to
 * onNetTimeOut, any other code to onFailure, and a null or empty result to onNetworkError. A
 * Throwable inside the thread goes to onFailure with its message, and every callback runs on the
 * worker thread, not the caller's.
 */
package com.jalmeren.hisdk.jni;

import android.text.TextUtils;

import com.jalmeren.hisdk.utils.DeviceUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Every native method is declared synchronized: the static ones share the class lock, and Cget and
 * Cpost lock the instance. Requests made through one instance therefore reach native code one at a
 * time, even though each runs on its own thread.
 */
public class JavaToNative {

    /**
     * AES加密
     **/
    public static native synchronized String AESEncrypt(String content, String key, String iv, boolean isHex);

    /**
     * Takes isHex as a String, unlike the boolean in AESEncrypt, and takes no key or IV arguments;
     * AESDecryptDefault has the same shape.
     */
    public static native synchronized String AESEncryptDefault(String content, String isHex);

    /**
     * AES解密
     **/
    public static native synchronized String AESDecrypt(String content, String key, String iv, boolean isHex);

    public static native synchronized String AESDecryptDefault(String encContent, String isHex);

    /**
     * RSA 公钥加密
     **/
    public native static synchronized String RSAEncryptByPublicKey(String content);

    /**
     * RSA 公钥解密
     **/
    public native static synchronized String RSADecryptByPublicKey(String encContent);

    /**
     * RSA 私钥加密
     **/
    public native static synchronized String RSAEncryptByPrivateKey(String content);

    /**
     * RSA 私钥解密
     **/
    public native static synchronized String RSADecryptByPrivateKey(String encContent);

    /**
     * Base64 编码
     */
    public native static synchronized String Base64Encode(String content);

    /**
     * Base64 解码
     */
    public native static synchronized String Base64Decode(String encCont);

    /**
     * 获取初始化配置
     */
    public native static synchronized Object[] GetInitConfigArray();

    /**
     * 获取Version
     */
    public native static synchronized String GetVersion();

    /**
     * 获取默认上报DeviceInfo地址
     */
    public native static synchronized String GetDeviceDefaultUrl();

    /**
     * 获取默认上报Ad地址
     */
    public native static synchronized String GetAdDefaultUrl();

    /**
     * 获取默认上报Ext地址
     */
    public native static synchronized String GetExtDefaultUrl();

    /**
     * 获取默认上报crash地址
     */
    public native static synchronized String GetCrashDefaultUrl();

    /**
     * 获取默认心跳地址
     */
    public native static synchronized String GetHeartDefaultUrl();

    /**
     * 获取默认上报错误信息地址
     */
    public native static synchronized String GetErrorDefaultUrl();

    /**
     * C语言封装的GET，POST请求等
     */
    private native synchronized String Cget(String urlStr, String UserAgent);

    /**
     * The two post overloads that take a String param pass isBody true; the Map overload passes
     * false with a 'k=v&k=v' string.
     */
    private native synchronized String Cpost(String urlStr, String param, String UserAgent, boolean isBody);

    /**
     * A request normally ends in one of these four calls, made on the worker thread; if onResponse
     * or another callback throws, the catch then also calls onFailure.
     */
    public abstract static class OnResponseListener {
        public abstract void onResponse(String response);

        public abstract void onFailure(String errMsg);

        /**
         * 请求超时时回调
         */
        public abstract void onNetTimeOut();

        /**
         * 网络不可用时回调
         */
        public abstract void onNetworkError();
    }

    /**
     * u is passed to Cget as the user agent. The method lock covers only starting the thread, so
     * it returns before the request is made.
     */
    public synchronized void get(final String url, final Map<String, String> params, final String u,
            final  OnResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseStr;
                try {
                    //组织param
                    StringBuilder queryBuilder = new StringBuilder();
                    // Builds "k1=v1&k2=v2" in keySet order, with keys as given and values
                    // URL-encoded. A null value becomes the text "null". For example, {a=1, b=2}
                    // gives "a=1&b=2".
                    if (params != null  && !params.keySet().isEmpty()) {
                        for (String key : params.keySet()) {
                            queryBuilder.append(key)
                                    .append("=")
                                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"))
                                    .append("&");
                        }
                        // Drops the '&' left after the last pair; this runs only when the map had
                        // entries, so an empty builder is never trimmed.
                        queryBuilder.delete(queryBuilder.length() - 1, queryBuilder.length());
                    }
                    // The '?' is added even with no params, so the URL then ends in '?' with
                    // nothing after it.
                    String combineUrl = url + "?" + queryBuilder.toString();
                    responseStr = Cget(combineUrl, u);
                    //回调response
                    if (listener != null) {
                        if (!TextUtils.isEmpty(responseStr)) {
                            // Only the first piece of the split is used, as the code; the body is
                            // cut by substring after the first '=', so later '=' signs stay in it.
                            // For example '0=a=b' gives code 0 and body 'a=b'.
                            String[] splitStr = responseStr.split("=");
                            // A leading part that is not a number throws NumberFormatException,
                            // and a result with no '=' makes the substring throw; both end in
                            // onFailure through the catch below.
                            int code = Integer.parseInt(splitStr[0]);
                            String response = responseStr.substring(splitStr[0].length() + 1);

                            if (code == 0) {
                                listener.onResponse(response);
                            } else if (code == 28) {
                                // 28 is the only code routed to onNetTimeOut; every code other
                                // than 0 and 28 goes to onFailure with the body.
                                listener.onNetTimeOut();
                            } else {
                                listener.onFailure(response);
                            }
                        } else {
                            // Reached when the native call returns null or an empty string.
                            listener.onNetworkError();
                        }
                    }
                } catch (Throwable throwable) {
                    if (listener != null) {
                        // getMessage can be null, so onFailure may receive null here.
                        listener.onFailure(throwable.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Sends param unchanged with isBody true. The user agent comes from DeviceUtils and is read on
     * the worker thread.
     */
    public synchronized void post(final String url, final String param, final  OnResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseStr;
                try {
                    // The URL goes to Cpost as is; no query string is built in this overload.
                    String combineParam = url;

                    responseStr = Cpost(combineParam, param, DeviceUtils.getUserAgent(),true);
                    //回调response
                    if (listener != null) {
                        if (!TextUtils.isEmpty(responseStr)) {
                            // Same code and body parsing as in get, with the same outcomes.
                            String[] splitStr = responseStr.split("=");
                            int code = Integer.parseInt(splitStr[0]);
                            String response = responseStr.substring(splitStr[0].length() + 1);

                            if (code == 0) {
                                listener.onResponse(response);
                            } else if (code == 28) {
                                listener.onNetTimeOut();
                            } else {
                                listener.onFailure(response);
                            }
                        } else {
                            listener.onNetworkError();
                        }
                    }
                } catch (Throwable throwable) {
                    if (listener != null) {
                        listener.onFailure(throwable.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Same as the three-argument post, except that the caller supplies the user agent u.
     */
    public synchronized void post(final String url, final String param, final String u, final OnResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseStr;
                try {
                    String combineParam = url;

                    responseStr = Cpost(combineParam, param, u,true);
                    //回调response
                    if (listener != null) {
                        if (!TextUtils.isEmpty(responseStr)) {
                            String[] splitStr = responseStr.split("=");
                            int code = Integer.parseInt(splitStr[0]);
                            String response = responseStr.substring(splitStr[0].length() + 1);

                            if (code == 0) {
                                listener.onResponse(response);
                            } else if (code == 28) {
                                listener.onNetTimeOut();
                            } else {
                                listener.onFailure(response);
                            }
                        } else {
                            listener.onNetworkError();
                        }
                    }
                } catch (Throwable throwable) {
                    if (listener != null) {
                        listener.onFailure(throwable.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Encodes the map as get does, but sends the joined string as the request parameter with
     * isBody false instead of adding it to the URL.
     */
    public synchronized void post(final String url, final Map<String, String> params,  final String u, final  OnResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseStr;
                try {
                    //组织param
                    StringBuilder queryBuilder = new StringBuilder();
                    if (params != null && !params.keySet().isEmpty()) {
                        for (String key : params.keySet()) {
                            queryBuilder.append(key)
                                    .append("=")
                                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"))
                                    .append("&");
                        }
                        queryBuilder.delete(queryBuilder.length() - 1, queryBuilder.length());
                    }
                    // A null or empty map leaves this empty, so Cpost receives an empty string.
                    String combineParam = queryBuilder.toString();

                    responseStr = Cpost(url, combineParam, u, false);
                    //回调response
                    if (listener != null) {
                        if (!TextUtils.isEmpty(responseStr)) {
                            String[] splitStr = responseStr.split("=");
                            int code = Integer.parseInt(splitStr[0]);
                            String response = responseStr.substring(splitStr[0].length() + 1);

                            if (code == 0) {
                                listener.onResponse(response);
                            } else if (code == 28) {
                                listener.onNetTimeOut();
                            } else {
                                listener.onFailure(response);
                            }
                        } else {
                            listener.onNetworkError();
                        }
                    }
                } catch (Throwable throwable) {
                    if (listener != null) {
                        listener.onFailure(throwable.getMessage());
                    }
                }
            }
        }).start();
    }

}
