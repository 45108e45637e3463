/*
 * String helpers for trimming, null-to-empty normalising and URL encoding; the last two treat
 * null, empty and the literal "null" in any case the same way.
 */
package com.jalmeren.hisdk.utils;

import android.text.TextUtils;

import java.net.URLEncoder;

public class StringUtils {
    public static String trim(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
        }
        return text;
    }

    public static String urlEncode(String text) {
        try {
            // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
            return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) ? "" : URLEncoder.encode(text, "utf-8");
        } catch (Throwable ex) {
            return text;
        }
    }

    public static String nullToEmpty(String text) {
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) ? "" : text;
    }
}
