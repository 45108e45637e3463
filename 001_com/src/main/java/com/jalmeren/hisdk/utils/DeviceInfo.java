/*
 * Builds a flat string-to-string map of device, network, location and identifier fields and caches
 * it in a static field. getInfo runs collect on first use and then returns the same map. collect
 * fills a new local map and publishes it as infoCache only after every field is written, so a
 * throw part-way leaves the earlier cache, or null, in place. Identifiers are stored raw and also
 * as MD5 hex, in upper or lower case, under separate keys.
 */
package com.jalmeren.hisdk.utils;

import com.callevik.util.Logger;
import android.location.Address;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    public static final String LOG_TAG = "com.jalmeren.hisdk.utils.O000O0O00OO0OO0OOO0";
    /**
     * Null until a collect call finishes without throwing. collect swaps in a whole new map rather
     * than editing the old one.
     */
    public static Map<String, String> infoCache = null;

    /**
     * Returns null when the first collect throws, and each later call retries collect until one
     * succeeds. After that the cached map is returned unchanged, so TS and the other fields keep
     * their first values.
     */
    public static Map<String, String> getInfo() {
        if (infoCache == null) {
            collect();
        }
        return infoCache;
    }

    public static void collect() {
        Map<String, String> commonInfo = new HashMap<>();
        try {
            commonInfo.put("OS", "Android");
            commonInfo.put("OS1", "1");
            commonInfo.put("OS2", "0");
            commonInfo.put("OSV", StringUtils.urlEncode(StringUtils.nullToEmpty(Build.VERSION.RELEASE)));
            commonInfo.put("IP", StringUtils.nullToEmpty(DeviceUtils.getIpAddress()));
            commonInfo.put("TVSIZE", String.valueOf(DeviceUtils.getScreenDiagonalInches()));
            // Only the first address is used. When the list is null or empty, PROVINCE and CITY
            // are absent from the map rather than empty.
            if (DeviceUtils.getAddressFromLocation() != null && DeviceUtils.getAddressFromLocation().size() > 0) {
                Address address = DeviceUtils.getAddressFromLocation().get(0);
                commonInfo.put("PROVINCE", address.getAdminArea());
                commonInfo.put("CITY", address.getLocality());
            }
            long timestamp = System.currentTimeMillis();
            commonInfo.put("TS", String.valueOf(timestamp));
            commonInfo.put("TS1", String.valueOf(timestamp));
            // -1 marks a missing fix. A location array of any length other than two leaves both
            // values at -1, which the puts below turn into empty strings.
            double longitude = -1.0D;
            double latitude = -1.0D;
            double[] location = DeviceUtils.getLastLocation();
            if (location.length == 2) {
                longitude = location[0];
                latitude = location[1];
            }
            commonInfo.put("LON", longitude == -1 ? "" : String.valueOf(longitude));
            commonInfo.put("LAT", latitude == -1 ? "" : String.valueOf(latitude));
            String androidId = StringUtils.nullToEmpty(DeviceUtils.getAndroidId());
            commonInfo.put("DEVICEID", androidId);
            commonInfo.put("ANDROIDID", androidId);
            // The hash checks use TextUtils.isEmpty, so a null or empty MD5 result becomes an
            // empty string instead of failing on the case change.
            String androidIdMD5 = FileHashUtils.md5(androidId);
            commonInfo.put("ANDROIDID1", TextUtils.isEmpty(androidIdMD5) ? "" : androidIdMD5.toLowerCase());
            commonInfo.put("ANDROIDID_SUM", TextUtils.isEmpty(androidIdMD5) ? "" : androidIdMD5.toUpperCase());
            commonInfo.put("ANDROIDID_RAW", androidId);
            String imei = StringUtils.nullToEmpty(DeviceUtils.getTelephonyDeviceId());
            commonInfo.put("IMEI", imei);
            String imeiMd5 = FileHashUtils.md5(imei);
            commonInfo.put("IMEI1", TextUtils.isEmpty(imeiMd5) ? "" : imeiMd5.toLowerCase());
            commonInfo.put("IMEI_RAW", imei);
            String mac = StringUtils.nullToEmpty(DeviceUtils.getMacMd5());
            commonInfo.put("MAC", mac);
            commonInfo.put("MAC_RAW", mac);
            // The three MAC_SUM keys are added only when a MAC value exists. With an empty MAC
            // they are missing from the map, unlike MAC and MAC_RAW above, which then hold empty
            // strings.
            if (!TextUtils.isEmpty(mac)) {
                // Example: "aa:bb" gives plainMac "AABB". macSum hashes "AA:BB" with the colons
                // kept, and plainMacSum hashes "AABB".
                String plainMac = mac.replaceAll(":", "").toUpperCase();
                String macSum = FileHashUtils.md5(mac.toUpperCase());
                String plainMacSum = FileHashUtils.md5(plainMac);
                macSum = TextUtils.isEmpty(macSum) ? "" : macSum.toUpperCase();
                plainMacSum = TextUtils.isEmpty(plainMacSum) ? "" : plainMacSum.toUpperCase();
                String plainMacSumLower = TextUtils.isEmpty(plainMacSum) ? "" : plainMacSum.toLowerCase();
                commonInfo.put("MAC_SUM", macSum);
                commonInfo.put("MAC_SUM1", plainMacSum);
                commonInfo.put("MAC_SUM2", plainMacSumLower);
            }
            commonInfo.put("WIFI", StringUtils.nullToEmpty(DeviceUtils.getNetworkType()));
            int connectionType = NetworkUtils.getNetworkTypeCode(NetworkUtils.getNetworkType());
            commonInfo.put("CONNECTIONTYPE", String.valueOf(connectionType));
            commonInfo.put("CARRIER", StringUtils.nullToEmpty(CellUtils.getNetworkOperator()));
            commonInfo.put("DEVICETYPE", StringUtils.nullToEmpty(String.valueOf(DeviceUtils.getDeviceType())));
            commonInfo.put("TERM", StringUtils.urlEncode(StringUtils.nullToEmpty(DeviceUtils.getDeviceModel())));
            commonInfo.put("APKG", StringUtils.urlEncode(StringUtils.nullToEmpty(DeviceUtils.getPackageName())));
            commonInfo.put("SCWH", StringUtils.nullToEmpty(DeviceUtils.getScreenResolution()));
            commonInfo.put("IMSI", StringUtils.nullToEmpty(DeviceUtils.getSubscriberId()));
            commonInfo.put("AAID", StringUtils.nullToEmpty(AdIdProvider.getAdId()));
            // Assigning only here keeps readers from ever seeing a half-filled map.
            infoCache = commonInfo;
        } catch (Throwable e) {
            Logger.error(LOG_TAG, e.getMessage());
        }
    }
}
