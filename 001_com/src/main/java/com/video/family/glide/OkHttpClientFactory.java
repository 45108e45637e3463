/*
 * Builds a new OkHttp client on every call, with a 10-second connect timeout and a 15-second read
 * timeout; every other setting keeps OkHttp's default.
 */
package com.video.family.glide;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's OkHttp clients: Glide's image loads and the HTTP helper go through them.
 */
public class OkHttpClientFactory {

    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
