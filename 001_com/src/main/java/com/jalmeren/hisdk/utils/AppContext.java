/*
 * Keeps one process-wide Application, which is set once and read by the other helpers, plus a long
 * parser with a fallback value and a random string builder.
 */
package com.jalmeren.hisdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;

import java.util.Random;

public final class AppContext {

    @SuppressLint("StaticFieldLeak")
    public static Application application;

    public static long parseLongOrDefault(String text, long defValue) {
        long value;
        try {
            // A null or non-numeric text such as "4x" throws, and the method returns defValue.
            value = Long.parseLong(text);
        } catch (Throwable ignored) {
            value = defValue;
        }
        return value;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        // The first non-null Application is kept and later calls are ignored.
        if (AppContext.application == null) {
            AppContext.application = application;
        }
    }

    public static String randomString(int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        String data = "55121bbf726e09bd7b4f3f53zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        // only the first 62 characters are drawn from
        for (int i = 0; i < count; i++) {
            // Each index from 0 to 61 is drawn independently and uniformly.
            sb.append(data.charAt(random.nextInt(62)));
        }
        return sb.toString();
    }
}
