/*
 * Filters server items by comma-separated show and block lists. isAllowed needs both the area from
 * DeviceInfo and Build.MODEL to pass. isChannelAllowed checks the distribution channel from
 * AppUtils. Both go through matches, which scans a list with contains.
 */
package com.video.family.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.callevik.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Decides whether an item the server offers (an ad, a banner, a picture, a channel) applies to
 * this box, from show and block lists of areas, box models and distribution channels. A list is
 * comma-separated; an empty show list shows everywhere, an empty block list blocks nothing.
 */
public class AreaModelFilter {

    public static boolean isAllowed(Context context, String showAreas, String blockAreas, String showBoxes, String blockBoxes) {
        String area = DeviceInfo.getArea(context);
        return matches(showAreas, blockAreas, area) && matches(showBoxes, blockBoxes, Build.MODEL);
    }

    public static boolean isChannelAllowed(Context context, String showChannels, String blockChannels) {
        return matches(showChannels, blockChannels, AppUtils.getChannel(context));
    }

    /**
     * Reports the region this box is in (area, city, region, isp, channel) to analytics.
     */
    public static void reportRegionInfo(Context context) {
        MobclickAgent.onEvent(context, "region_info", AppUtils.addDeviceInfo(context, null));
    }

    /**
     * A value passes when the show list is empty or names it, and the block list is empty or does
     * not name it. For example, show "a,b" with block "b" lets "a" through but rejects "b" and
     * "c".
     */
    private static boolean matches(String show, String block, String value) {
        return (TextUtils.isEmpty(show) || contains(show, value)) && (TextUtils.isEmpty(block) || !contains(block, value));
    }

    private static boolean contains(String list, String value) {
        for (String item : list.split(",")) {
            // List items are trimmed but the value is not, and the match is exact and
            // case-sensitive, so " a ,B" holds "a" but not "b".
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
