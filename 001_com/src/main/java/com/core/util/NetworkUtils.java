/*
 * Answers connectivity questions through the application context in ApplicationLike.mCtx, and
 * times a DNS lookup to give a one-line diagnostic string.
 */
package com.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.video.family.base.ApplicationLike;

import java.net.InetAddress;

/**
 * Network state of the box, read through the application context.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        Context context = ApplicationLike.mCtx;
        // Until mCtx is set, the box is reported as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Looks a host up in DNS and describes the result for support staff:
     * "host: addresses --- time taken", or "host: failure --- reason".
     */
    public static String resolveHost(String host) {
        // A bare host such as "example.com" gets a scheme added so Uri can parse out the host
        // part.
        String name = Uri.parse(host.contains("://") ? host : "http://" + host).getHost();
        long start = System.currentTimeMillis();
        try {
            StringBuilder addresses = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(name)) {
                if (addresses.length() > 0) {
                    addresses.append(',');
                }
                addresses.append(address.getHostAddress());
            }
            // The addresses are joined with commas, and the elapsed time covers the whole
            // getAllByName lookup.
            return name + ": " + addresses + " --- " + (System.currentTimeMillis() - start) + "ms";
        } catch (Exception e) {
            // The exception's toString becomes the reason text.
            return name + ": 解析失败 --- " + e;
        }
    }
}
