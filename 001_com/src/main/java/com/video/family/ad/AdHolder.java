/*
 * Lazily created single holder whose getVast returns the stored VastAd. Creating it also sets the
 * static HH:mm:ss formatter to the GMT zone.
 */
package com.video.family.ad;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AdHolder {
    private AdHolder() {
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static AdHolder getInstance() {
        if (instance == null) {
            instance = new AdHolder();
        }
        return instance;
    }

    private VastAd vast;
    private static AdHolder instance;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public VastAd getVast() {
        return vast;
    }
}
