/*
 * Collects facts about the device and its apps, such as identifiers, memory, CPU, screen, network,
 * locale, location and the installed package list, mainly through AppContext.getApplication() and
 * Android system services. Nearly every getter catches Throwable and falls back to "", null, -1, a
 * placeholder MAC or a default code, so callers check results rather than catch exceptions. The
 * stable ID is made through getDeviceId, loadOrCreateDeviceId, generateDeviceId and
 * getDeviceInfoByType, and kept in the volatile deviceId field and the SP_DEVICE_ID preferences;
 * the UUID and cached Android ID getters keep their own entries. AppContext must hold the
 * application before most methods are called.
 */
package com.jalmeren.hisdk.utils;

import com.callevik.util.Logger;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceUtils {

    public static final String TAG = "com.jalmeren.hisdk.utils.O000O0O00OO0OOO0O0O";

    /**
     * Only static members are meant to be used; construction always throws.
     */
    public DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Holds the ID for the rest of the process once getDeviceId has filled it; null or empty means
     * it is not loaded yet, and any non-empty value here is returned without a preference read.
     */
    public static volatile String deviceId;
    /**
     * Filled by getUserAgent without locking; threads racing on first use all read the same system
     * property, so any of their writes leaves the same value.
     */
    public static String userAgent;

    /**
     * Double-checked locking: deviceId is volatile, so a thread that sees it non-empty also sees
     * the finished value. Only the first caller pays for the preference read or the generation.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {

            synchronized (DeviceUtils.class) {

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = loadOrCreateDeviceId();
                }
            }
        }
        return deviceId;
    }

    /**
     * Returns "" for a null context, a missing TelephonyManager, an empty or all-zero value, or
     * any exception, and otherwise the device ID that TelephonyManager reports.
     * getDeviceInfoByType uses this as type 1.
     */
    public static String getImei(Context context) {
        String imei = "";


        if (context != null) {

            try {

                @SuppressLint("MissingPermission") final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (tm != null) {
                    imei = tm.getDeviceId();
                }

                // An all-zero IMEI counts as no IMEI. Any failure, including a missing phone
                // permission, also yields "".
                if (TextUtils.isEmpty(imei)
                        || "000000000000000".equals(imei)) {
                    imei = "";
                }

            } catch (Throwable e) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * null in gives null out.
     */
    public static String getSignatureMd5(Signature signature) {
        String tmpMd5 = null;

        if (null != signature) {
            try {

                // toByteArray gives the certificate's encoded bytes, so packages signed with the
                // same certificate get the same 32-character digest.
                tmpMd5 = md5Hex(signature.toByteArray());
            } catch (Throwable e) {
                Logger.logTagged("parseSignature", e.toString());
            }
        }
        return tmpMd5;
    }

    /**
     * Returns 32 lowercase hex characters, or null if hashing fails.
     */
    public static String md5Hex(byte[] data) {
        String tmpMd5 = null;

        try {

            MessageDigest tmpMd = MessageDigest.getInstance("MD5");
            // A null data array makes update throw; the catch logs it and null is returned, just
            // as when MD5 is not available.
            tmpMd.update(data);
            tmpMd5 = bytesToHex(tmpMd.digest());

        } catch (Throwable e) {
            Logger.logTagged("getSignValidString", e.toString());
        }
        return tmpMd5;
    }


    @SuppressLint("QueryPermissionsNeeded")
    public static List<PackageInfo> getInstalledPackages(int flag) {

        // Queries through the application from AppContext, while getInstalledPackagesFrom runs the
        // same query on a caller's context. The flag decides what each PackageInfo carries, e.g.
        // GET_SIGNATURES fills the signatures array that getInstalledAppsJson reads on older
        // releases.
        return AppContext.getApplication().getPackageManager().getInstalledPackages(flag);
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static List<PackageInfo> getInstalledPackagesFrom(Context context, int flag) {

        // The caller's context supplies the package manager; a null context throws straight out,
        // since nothing here catches.
        return context.getPackageManager().getInstalledPackages(flag);
    }

    /**
     * Returns the 16-byte digest, or null if hashing fails.
     */
    public static byte[] md5Bytes(String cs) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // StandardCharsets needs API 19. Both branches encode the same UTF-8 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                md.update(cs.getBytes(StandardCharsets.UTF_8));
            } else {
                md.update(cs.getBytes("UTF-8"));
            }
            return md.digest();
        } catch (Throwable ignored) {
            // getMessage can be null, and the joined text is then "MD5 ERROR:null".
            Logger.logTagged(TAG, "MD5 ERROR:" + ignored.getMessage());
        }
        return null;
    }

    public static String getAppName() {
        String appName = "";

        try {
            // The application is fetched inside the try, so a missing application also ends in ""
            // rather than an exception.
            Application application = AppContext.getApplication();

            PackageManager packageManager = application.getPackageManager();

            // loadLabel resolves the label through the package manager, so the result is the name
            // the user sees rather than the package name.
            appName = packageManager.getPackageInfo(application.getPackageName(), 0)
                    .applicationInfo.loadLabel(application.getPackageManager()).toString();
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }
        return appName;
    }

    public static String intToIp(int paramInt) {
        String str = "";

        try {

            str = String.valueOf((paramInt & 0xFF)) + "."
                    + ((paramInt >> 8) & 0xFF) + "." + ((paramInt >> 16) & 0xFF)
                    + "." + (paramInt >> 24 & 0xFF);
        } catch (Throwable localException) {
        }
        return str;
    }

    public static String getBluetoothMac(Context context) {
        String bluetoothMac = "";

        if (context != null) {

            try {
                // The Bluetooth address is read by name from the secure settings table; a null
                // result is treated as empty below. getDeviceInfoByType uses this as type 2.
                bluetoothMac = Settings.Secure.getString(context.getContentResolver(),
                        "bluetooth_address");

                // The 02:00:00:00:00:00 placeholder counts as no address, so it never becomes part
                // of a device ID.
                if (TextUtils.isEmpty(bluetoothMac)
                        || "02:00:00:00:00:00".equals(bluetoothMac)) {
                    bluetoothMac = "";
                }
            } catch (Throwable e) {
                bluetoothMac = "";
            }
        }

        return bluetoothMac;
    }

    /**
     * Maps a type number to one identifier source, in the order generateDeviceId walks them: 0
     * stored UUID, 1 IMEI, 2 Bluetooth address, 3 serial number, 4 cached Android ID, 5 current
     * time.
     */
    public static String getDeviceInfoByType(Context context, int type) {
        String deviceInfo;

        switch (type) {
            case 0:
                // getUuidIdentity creates and stores a random UUID when none is stored, so type 0
                // is present whenever the preference store works, and generateDeviceId then needs
                // just one more value.
                deviceInfo = getUuidIdentity();
                break;

            case 1:
                deviceInfo = getImei(context);
                break;

            case 2:
                deviceInfo = getBluetoothMac(context);
                break;

            case 3:
                deviceInfo = getSerialNumber();
                break;

            case 4:
                deviceInfo = getCachedAndroidId();

                break;
            // Never empty, so generateDeviceId always has at least one usable value when the
            // earlier types are all missing.
            case 5:
                deviceInfo = String.valueOf(System.currentTimeMillis());
                break;

            default:
                // Unknown type numbers give "", which generateDeviceId passes over like a missing
                // value.
                deviceInfo = "";
        }
        return deviceInfo;
    }

    /**
     * Lowercase, two digits per byte, so {0x0A, 0xFF} gives "0aff". An empty array gives "" and
     * null gives null.
     */
    public static String bytesToHex(byte[] bytes) {

        if (bytes != null) {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; ++i) {
                // & 0xFF turns a negative byte into its unsigned value first, e.g. (byte) 0xFF is
                // -1 as a byte but gives "ff" here, not "-1".
                String octet = Integer.toString(bytes[i] & 0xFF, 16);

                // Integer.toString leaves off the leading zero for values below 16, which would
                // make the string shorter and ambiguous.
                if (octet.length() == 1)
                    builder.append("0");

                builder.append(octet);
            }
            return builder.toString() ;
        }
        return null;

    }

    /**
     * Builds the full app list, including a signature MD5 per package, on every call. A null
     * appPackage or a JSON error yields false.
     */
    public static boolean isAppInstalled(String appPackage) {
        boolean ishave = false;

        JSONArray infoArray = getInstalledAppsJson();

        try {

            // getInstalledAppsJson always returns an array, empty when its query failed at once,
            // so the loop simply finds nothing then.
            for (int i = 0; i < infoArray.length(); i++) {

                JSONObject json = infoArray.getJSONObject(i);

                // Compares the exact package name with each entry's bundleid and stops at the
                // first match; only the entries getInstalledAppsJson collected before any failure
                // are searched.
                if (appPackage.equals(json.getString("bundleid"))) {

                    ishave = true;
                    break;
                }
            }
        } catch (Throwable e) {
        }

        return ishave;
    }

    public static String getWifiBssid() {
        String bssid = "";

        try {
            Application application = AppContext.getApplication();

            Context context = application.getApplicationContext();

            @SuppressLint("MissingPermission, ServiceCast") WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifi != null) {

                WifiInfo info = wifi.getConnectionInfo();

                // getConnectionInfo is not checked for null; a null makes this call throw, the
                // catch logs it and "" is returned. Otherwise whatever getBSSID returns is passed
                // on unchanged.
                bssid = info.getBSSID();
            }

        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        return bssid;
    }


    /**
     * Any failure on one package, such as an empty signer array, ends the loop. The entries
     * collected so far are still returned.
     */
    public static JSONArray getInstalledApps(Context context) {
        // Writes the same five keys as getInstalledAppsJson, but both the query and the labels go
        // through the given context instead of AppContext's application.
        JSONArray infoArray = new JSONArray();

        try {


            // GET_SIGNING_CERTIFICATES and signingInfo are used only above API 28; older releases
            // fall back to the signatures field.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                List<PackageInfo> packages = getInstalledPackagesFrom(context,
                        PackageManager.GET_SIGNING_CERTIFICATES);

                for (PackageInfo info : packages) {
                    JSONObject json = new JSONObject();

                    json.put("appname", info.applicationInfo.loadLabel(context.getPackageManager()).toString());

                    // 包名
                    json.put("bundleid", info.packageName);

                    // 版本号
                    json.put("appversion", info.versionName);

                    // 签名，需要注意可能一个应用存在多个签名，这里只取第一个
                    json.put("cert_md5", getSignatureMd5(info.signingInfo.getApkContentsSigners()[0]));

                    // 最后更新时间
                    json.put("lastupdatetime", info.lastUpdateTime);

                    // Reached only after all five puts succeed, so a package that throws midway
                    // adds no partial entry. When getSignatureMd5 gives null, org.json's put
                    // removes the key, so that entry just has no cert_md5.
                    infoArray.put(json);

                }
            } else {
                List<PackageInfo> packages = getInstalledPackagesFrom(context, PackageManager.GET_SIGNATURES);

                for (PackageInfo info : packages) {
                    JSONObject json = new JSONObject();

                    json.put("appname", info.applicationInfo.loadLabel(context.getPackageManager()).toString());

                    // 包名
                    json.put("bundleid", info.packageName);

                    // 版本号
                    json.put("appversion", info.versionName);

                    // 签名，需要注意可能一个应用存在多个签名，这里只取第一个
                    json.put("cert_md5", getSignatureMd5(info.signatures[0]));

                    // 最后更新时间
                    json.put("lastupdatetime", info.lastUpdateTime);

                    infoArray.put(json);

                }
            }
        } catch (Throwable e) {

            Logger.error(TAG, "getInstalledApps：" + e.getMessage());
        }

        return infoArray;
    }

    /**
     * sdcard是否存在
     */
    public static boolean isExternalStorageAvailable() {
        // MEDIA_MOUNTED_READ_ONLY counts too, so true means the storage can be read but not always
        // written.
        String extStore = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStore)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStore);
    }

    /**
     * 从系统文件中读取总内存
     *
     * @return null或总内存
     */

    public static String getTotalMemory() {
        String memoryTotal = null;

        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            // Only the first line of /proc/meminfo is read, the line where the kernel lists
            // MemTotal; the digits keep the file's kB unit, and an IOException leaves null.
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader);
            String memTotalString = reader.readLine();
            memoryTotal = extractDigitsAfter(memTotalString, "MemTotal:");
        } catch (IOException ex) {
            Logger.logTagged(TAG, ex.getMessage());
        } finally {
            FileWriter.closeAll(reader, fileReader);
        }

        return memoryTotal;
    }

    /**
     * Cuts the line at digitsWord and keeps only its digits, e.g. "MemTotal:    3841216 kB" gives
     * "3841216". digitsWord must occur in valueString, because indexOf returns -1 and
     * substring(-1) throws.
     */
    public static String extractDigitsAfter(String valueString, String digitsWord) {
        return valueString.substring(valueString.indexOf(digitsWord)).replaceAll("\\D+", "");
    }

    public static String getAvailableMemory() {
        long availableMemory = -1;
        FileReader fileReader = null;
        BufferedReader reader = null;
        String ram = null;

        try {
            long memFree = -1;
            long buffers = -1;
            long cached = -1;
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader);
            String curline;

            // Lines are matched by substring in file order. The loop stops at the first line
            // containing "Cached", so later lines such as SwapCached are never read. Any field
            // that isn't found stays -1 and still goes into the sum.
            while ((curline = reader.readLine()) != null) {

                if (curline.contains("MemFree")) {
                    String memoryFreeString = extractDigitsAfter(curline, "MemFree:");
                    memFree = AppContext.parseLongOrDefault(memoryFreeString, -1);

                } else if (curline.contains("Buffers")) {
                    String memoryBufferString = extractDigitsAfter(curline, "Buffers:");
                    buffers = AppContext.parseLongOrDefault(memoryBufferString, -1);
                } else if (curline.contains("Cached")) {
                    Logger.logTagged(TAG, " line = "
                            + curline + " index " + curline.indexOf("Cached:"));

                    String cachedString = extractDigitsAfter(curline, "Cached:");
                    cached = AppContext.parseLongOrDefault(cachedString, -1);
                    break;
                }
            }
            // All three values are in kB, e.g. MemFree 500000, Buffers 20000 and Cached 300000
            // give "820000".
            availableMemory = memFree + buffers + cached;

            // An IOException skips this line and ram stays null, so null means /proc/meminfo could
            // not be read, while any number means it was.
            ram = availableMemory + "";
        } catch (IOException ex) {

        } finally {
            FileWriter.closeAll(reader, fileReader);
        }
        return ram;
    }

    public static String getGlRenderer() {
        String glesVersion = "";

        try {
            // The renderer string comes from the GL context current on the calling thread;
            // glGetString can give null, and only a thrown error keeps the "" default.
            glesVersion = GLES20.glGetString(GLES20.GL_RENDERER);
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        return glesVersion;
    }


    /**
     * Uses the text after the first ':' on the first line containing "Processor" (case-sensitive).
     * Falls back to Build.HARDWARE when no such line is found or the file can't be read.
     */
    public static String getCpuModel() {
        try {
            FileReader fReader = new FileReader("/proc/cpuinfo");
            BufferedReader bReader = new BufferedReader(fReader);
            String line;
            while ((line = bReader.readLine()) != null) {
                if (line.contains("Processor")) {
                    // split(":") cuts at every colon and only split[1] is kept, so "Processor :
                    // A:B" gives "A"; a line with nothing after the colon splits into one part and
                    // the scan goes on.
                    String[] split = line.split(":");
                    if (split.length > 1) {
                        bReader.close();
                        return split[1].trim();
                    }
                }
            }
            bReader.close();
        } catch (IOException e) {
        }
        return Build.HARDWARE;

    }

    /**
     * 获取使用的语言
     */
    public static String getLanguage() {
        String language = "";

        try {

            // Returns only the ISO language code, such as "en" or "zh", without a country.
            Application application = AppContext.getApplication();

            android.content.res.Configuration config = application.getResources().getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                LocaleList localeList = config.getLocales();
                // The first locale in the list is the user's primary one.
                Locale locale = localeList.get(0);

                language = locale.getLanguage();
            } else {
                // Below API 24 the single locale field of Configuration is used.
                language = config.locale.getLanguage();
            }
        } catch (Throwable e) {
            Logger.logTagged(TAG, e.getMessage());
        }
        return language;
    }


    /**
     * The system property is cached on first success. While it is missing, each call looks again
     * and returns "".
     */
    public static String getUserAgent() {

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }

        return userAgent;
    }

    /**
     * getDeviceId calls this inside its class lock, so through that path only one caller at a time
     * runs the read-then-store sequence.
     */
    public static String loadOrCreateDeviceId() {

        String keyDeviceId = "KEY_DEVICE_ID";
        // The SP_DEVICE_ID store also holds the type-0 UUID under "identity", so clearing it
        // resets both.
        SharedPrefsUtils sh = SharedPrefsUtils.getInstance("SP_DEVICE_ID");
        String deviceId = sh.getStringOrEmpty(keyDeviceId);

        if (TextUtils.isEmpty(deviceId)) {
            // An exception from generateDeviceId passes through here and out of getDeviceId with
            // nothing stored, so the next call tries again.
            deviceId = generateDeviceId();

            // Persisting the generated ID is what keeps it stable across launches; without it,
            // type 5 (the current time) would give a new ID on each run.
            sh.putString(keyDeviceId, deviceId);
        }

        return deviceId;
    }

    // 取前两个可用的设备信息拼接后做MD5
    public static String generateDeviceId() {

        // SIZE is the count of type numbers, 0 to 5, that getDeviceInfoByType handles.
        int SIZE = 6;
        int typeAvailable = 0;
        Application application = AppContext.getApplication();

        StringBuilder sb = new StringBuilder(100);

        // Takes the first two non-empty values in type order 0 to 5 and joins them with '|', e.g.
        // "uuid|imei". Reordering the types changes every newly generated ID; IDs already stored
        // are kept as they are.
        for (int i = 0; typeAvailable < 2 && i < SIZE; i++) {

            // The application is the context for the IMEI and Bluetooth lookups.
            String info = DeviceUtils.getDeviceInfoByType(application, i);

            if (!TextUtils.isEmpty(info)) {

                if (typeAvailable > 0) {
                    sb.append('|');
                }

                sb.append(info);
                // Example: with no IMEI, Bluetooth address or serial, the UUID (type 0) and the
                // cached Android ID (type 4) are joined as "uuid|androidId", and the loop stops
                // before type 5.
                ++typeAvailable;
            }
        }

        if (sb.length() == 0) {
            throw new RuntimeException("can not get device id");
        }

        String id = sb.toString();

        // md5Bytes hashes the joined text as UTF-8, so the same two values always give the same
        // ID.
        byte[] md5Bytes = md5Bytes(id);

        // 16 MD5 bytes become 22 URL-safe Base64 characters with no padding or line break, so the
        // ID can go into URLs and file names as is.
        return new String(Base64.encode(md5Bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {

        // Unlike getCachedAndroidId, this asks the system on every call and stores nothing.
        String androidId;
        // 获取android_id
        androidId = Settings.Secure.getString(AppContext.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // 9774d56d682e549c 视为无效值
        if ("9774d56d682e549c".equals(androidId)) {
            androidId = "";
        }

        // Settings can return null, which becomes "", so a call that completes never returns null.
        if (androidId == null) {
            androidId = "";
        }

        return androidId;
    }

    /**
     * The value comes from preferences first, and the system is queried only while nothing is
     * stored. Unlike getAndroidId, the result is not checked against the invalid value.
     */
    public static String getCachedAndroidId() {

        String keyValue = "android_id";
        String keyPreferences = "com.jalmeren.hisdk.DeviceUtils";
        SharedPrefsUtils pref = SharedPrefsUtils.getInstance(keyPreferences);
        // Emptiness is judged with TextUtils.isEmpty, so a stored "" also leads to a fresh system
        // read.
        String androidId = pref.getStringOrEmpty(keyValue);

        if (TextUtils.isEmpty(androidId)) {

            androidId = fetchAndroidId();
        }

        return androidId;
    }

    public static String fetchAndroidId() {
        String androidId;

        try {

            // The value is stored even when null or empty; getCachedAndroidId tests with isEmpty,
            // so such a stored value does not stop the next read.
            androidId = Settings.Secure.getString(AppContext.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            SharedPrefsUtils pref = SharedPrefsUtils.getInstance("com.jalmeren.hisdk.DeviceUtils");
            // Whatever was read is stored, so later calls to getCachedAndroidId skip the system
            // query.
            pref.putString("android_id", androidId);

        } catch (Throwable e) {
            // An exception leaves "" and skips the store, so the next getCachedAndroidId call
            // reads the system again.
            androidId = "";
        }

        return androidId;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerialNumber() {

        // Nothing is cached: each call reads Build again, and "" stands for no usable serial.
        String serialNumber = "";

        try {
            // Below API 26 the Build.SERIAL field is used. From API 26 Build.getSerial() is
            // called, which needs phone-state permission; a refusal is caught and leaves "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String serial = Build.SERIAL;

                // "unknown" counts as no serial.
                if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
                    serialNumber = serial;
                }
            } else {
                if (!TextUtils.isEmpty(Build.getSerial()) && !"unknown".equals(Build.getSerial())) {

                    serialNumber = Build.getSerial();
                }
            }
        } catch (Throwable e) {
            Logger.logTagged(TAG, e.getMessage());
        }

        return serialNumber;
    }

    public static String getUuidIdentity() {
        // The UUID is stored on first use and read back afterwards, so it stays the same until the
        // stored value is removed.
        String key_uuid_identity = "identity";
        String default_uuid_identity = "";
        SharedPrefsUtils pref = SharedPrefsUtils.getInstance("SP_DEVICE_ID");
        String result = pref.getString(key_uuid_identity, default_uuid_identity);

        if (TextUtils.isEmpty(result)) {
            // randomUUID gives a 36-character version-4 UUID, dashes included.
            result = UUID.randomUUID().toString();
            pref.putString(key_uuid_identity, result);
        }
        return result;
    }

    public static String getWlanMacAddress() {
        String macSerial = "";
        byte[] bytes;

        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();

                // Only the interface named wlan0, in any letter case, is read; others such as eth0
                // are passed over.
                if (nif != null && nif.getName().equalsIgnoreCase("wlan0")) {

                    bytes = nif.getHardwareAddress();

                    // A wlan0 with no hardware address is skipped and the scan goes on, ending at
                    // the placeholder if nothing else matches.
                    if (bytes != null && bytes.length > 0) {
                        StringBuilder macBuilder = new StringBuilder();

                        // %02x formats a negative byte as its unsigned two-digit value. Each byte
                        // is followed by ':', and the last colon is cut off below, e.g.
                        // "a4:5e:60:12:34:56".
                        for (byte b : bytes) {
                            macBuilder.append(String.format("%02x:", b));
                        }

                        macSerial = macBuilder.substring(0, macBuilder.length() - 1);
                        return macSerial;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        // Returned when no wlan0 interface with a hardware address is found or enumeration fails,
        // so callers never get an empty string.
        macSerial = "02:00:00:00:00:00";
        return macSerial;
    }

    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiMacAddress() {
        // The placeholder stays when there is no WifiManager or no connection info, or on any
        // failure; a null from getMacAddress is passed on.
        String macAddress = "02:00:00:00:00:00";
        try {
            Application application = AppContext.getApplication();

            Context context = application.getApplicationContext();

            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            if (null != wifi) {

                WifiInfo info = wifi.getConnectionInfo();

                if (null != info) {
                    macAddress = info.getMacAddress();
                }
            }

        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        return macAddress;
    }

    public static String getDeviceModel() {
        String deviceModel = Build.MODEL;
        // Whitespace is removed everywhere, not only at the ends, e.g. " A B 2 " gives "AB2".
        if (deviceModel != null) {
            // 去除space
            deviceModel = deviceModel.trim().replaceAll("\\s*", "");
        } else {
            deviceModel = "";
        }

        return deviceModel;
    }

    public static String[] getSupportedAbis() {
        String[] abis;

        // From API 21 the system's array is returned as it is, the most preferred ABI first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            abis = Build.SUPPORTED_ABIS;
        } else {

            // Below API 21 the separate CPU_ABI and CPU_ABI2 fields are used.
            String cpuAbi2 = Build.CPU_ABI2;

            if (!TextUtils.isEmpty(cpuAbi2)) {
                // Primary ABI first, secondary second, only when the secondary exists.
                abis = new String[]{Build.CPU_ABI, cpuAbi2};
            } else {
                abis = new String[]{Build.CPU_ABI};
            }
        }

        return abis;
    }
    /**
     * 获取本地IP函数
     *
     * @return 本地IP(多个)
     */

    @android.annotation.SuppressLint("DefaultLocale") public static String getLocalIpAddresses() {
        StringBuilder ipAddress = new StringBuilder();
        String result;
        try {
            // Every interface is scanned, whether Wi-Fi, Ethernet or mobile, so a box on two
            // private networks lists both.
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();

            while (enNetI.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = enNetI.nextElement().getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // Only private (site-local) addresses are kept. Each one is followed by "\n",
                    // including the last.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
                            && inetAddress.isSiteLocalAddress()) {
                        String ip = inetAddress.getHostAddress();

                        ipAddress.append(ip).append("\n");
                    }
                }
            }
        } catch (Throwable ignored) {
            // A failure in the middle of the scan drops any addresses already collected and
            // returns "".
            return result = "";
        }

        if (!TextUtils.isEmpty(ipAddress)) {
            result = ipAddress.toString();
        } else {
            result = "";
        }

        return result;
    }

    /**
     * 获取IP地址
     *
     * @return IP
     */

    public static String getIpAddress() {
        // Kept only if something throws before either branch assigns.
        String ipAddress = "172.0.0.0";
        try {
            // Only Wi-Fi's enabled flag is checked, not whether it is connected, so Wi-Fi that is
            // on but not connected still goes to getWifiIpAddress.
            Application application = AppContext.getApplication();

            WifiManager wifimanager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);

            // Wi-Fi off uses the interface scan. Wi-Fi on, or no WifiManager, uses the Wi-Fi
            // connection address.
            if (wifimanager != null && !wifimanager.isWifiEnabled()) {
                // getLocalIpAddresses can return several newline-ended addresses while
                // getWifiIpAddress returns one dotted address, so the form of the result depends
                // on the Wi-Fi state.
                ipAddress = getLocalIpAddresses();
            } else {
                ipAddress = getWifiIpAddress();
            }

        } catch (Throwable ignored) {
        }
        return ipAddress;
    }

    /**
     * 获取连接WiFi局域网的IP
     *
     * @return IP
     */

    public static String getWifiIpAddress() {
        String lip = "";
        try {
            Application application = AppContext.getApplication();

            WifiManager wifimanager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);

            // A missing WifiManager or connection info gives ""; the catch covers anything else.
            WifiInfo wifiInfo = wifimanager != null ? wifimanager.getConnectionInfo() : null;

            lip = wifiInfo != null ? intToIp(wifiInfo.getIpAddress()) : "";
        } catch (Throwable localException) {
        }

        return lip;
    }

    /**
     * 获取屏幕尺寸
     *
     * @return Size
     */

    public static double getScreenDiagonalInches() {
        // Diagonal in inches is sqrt((w/xdpi)^2 + (h/ydpi)^2). For example 1080x1920 at 400 dpi
        // gives sqrt(2.7^2 + 4.8^2) ≈ 5.5.
        WindowManager wm = (WindowManager) AppContext.getApplication().getSystemService(
                Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        float xWidth = 0;
        float yHeight = 0;

        // From API 30 the default display comes from DisplayManager; below that, from
        // WindowManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // The application context has no display of its own; the default one is asked for.
            Display defaultDisplay = ((DisplayManager) AppContext.getApplication().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
            if (defaultDisplay == null) {
                float width = dm.widthPixels;
                float height = dm.heightPixels;

                double v = Math.pow(width / dm.xdpi, 2)
                        + Math.pow(height / dm.ydpi, 2);

                return Math.sqrt(v);
            }
            defaultDisplay.getRealMetrics(dm);

        } else if (wm != null) {
            // Real metrics include system bar areas. Below API 17 only the app-visible size is
            // available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                wm.getDefaultDisplay().getRealMetrics(dm); // 获得底层真实分辨率
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }

        }

        xWidth = dm.widthPixels;
        yHeight = dm.heightPixels;

        // xdpi and ydpi are pixels per inch along each axis, so each quotient is that side's
        // length in inches before squaring.
        double x = Math.pow((xWidth / dm.xdpi), 2) ;
        double y = Math.pow((yHeight / dm.ydpi), 2);
        double v = x + y;

        return Math.sqrt(v);
    }

    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelephonyDeviceId() {
        // Unlike getImei, a null or all-zero value is returned as it is, and the application from
        // AppContext is used instead of a passed context.
        String imeiOrMeid = "";

        try {
            Application application = AppContext.getApplication();
            TelephonyManager telephonymanager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

            if (null != telephonymanager) {
                imeiOrMeid = telephonymanager.getDeviceId();
            }
        } catch (Throwable ignored) {
        }

        return imeiOrMeid;
    }

    public static String getMacMd5() {
        // The hashed text is the dashed form from getMacAddressDashed, e.g. "00-00-00-00-00-00"
        // when no address is found; the 32 hex digits from md5Hex are then upper-cased.
        String md5Mac = md5Hex(getMacAddressDashed().replace(":", "").getBytes());
        return md5Mac.toUpperCase();
    }

    public static String getMacAddressDashed() {
        String mac = "";

        try {
            // From API 23 WifiInfo reports only the placeholder 02:00:00:00:00:00, so the
            // interface address is read instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mac = getWlanMacAddress();
            } else {
                mac = getWifiMacAddress();
            }
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        // mac 地址使用 - 分割
        if (!TextUtils.isEmpty(mac)) {
            // Colons become dashes, e.g. "a4:5e:60:12:34:56" gives "a4-5e-60-12-34-56".
            mac = mac.replace(":", "-");
        } else {
            // Reached only when the chosen source gave null or ""; getWlanMacAddress never returns
            // an empty string.
            mac = "00-00-00-00-00-00";
        }

        return mac;
    }


    public static String getPackageName() {
        String packageName = "";

        try {

            packageName = AppContext.getApplication().getPackageName();
        } catch (Throwable ignored) {
            Logger.error(TAG, ignored.getMessage());
        }

        return packageName;
    }

    /**
     * 返回设备类型，取值为4、5、6
     *
     * @return number
     */

    public static int getDeviceType() {
        // 4 is the default: it stays on any failure and is what a normal-size screen outside
        // television mode gets; 5 means a large or xlarge screen and 6 television mode.
        int devicetype = 4;

        try {
            Application application = AppContext.getApplication();

            UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);

            // A missing UiModeManager is taken as television mode, so the result is then 6.
            int currentModeType = uiModeManager != null ? uiModeManager.getCurrentModeType() : Configuration.UI_MODE_TYPE_TELEVISION;

            // Television mode is checked before screen size, so a television with a large screen
            // still gives 6.
            if (currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {

                devicetype = 6;
            } else {

                // 判断是否为平板模式
                int screenLayout = application.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

                // Screen size constants rise from small to xlarge, so >= LARGE also covers xlarge.
                if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

                    devicetype = 5;
                } else devicetype = 4;
            }

        } catch (Throwable ignored) {

        }
        return devicetype;
    }

    /**
     * 获取宿主应用的版本号
     * @return versionName
     */
    public static String getVersionName() {
        String versionName;

        try {

            // A manifest without a version name gives null here, which is returned as it is; only
            // an exception gives "".
            versionName = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0)
                    .versionName;
        } catch (Throwable e) {
            versionName = "";
            Logger.error(TAG, e.getMessage());
        }

        return versionName;
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 宽x高
     */

    public static String getScreenResolution() {
        String resolution = "";

        try {
            Application application = AppContext.getApplication();

            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics dm = new DisplayMetrics();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                Display defaultDisplay = ((DisplayManager) application.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
                if (defaultDisplay == null) {
                    // "0x0" marks a missing default display, while "" means something threw.
                    return "0x0";
                }
                defaultDisplay.getRealMetrics(dm);
            } else if (wm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    wm.getDefaultDisplay().getRealMetrics(dm); // 获得底层真实分辨率
                } else {
                    wm.getDefaultDisplay().getMetrics(dm);
                }
            }

            // Width comes first, e.g. 1080 by 1920 pixels gives "1080x1920".
            resolution = String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
        } catch (Throwable ignored) {
        }
        // Can still be "" if the metrics call throws.
        return resolution;
    }

    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId() {
        // getSubscriberId can return null, e.g. with no SIM, and that null is returned; an
        // exception keeps "" and is logged.
        String imsi = "";
        try {
            Application application = AppContext.getApplication();

            TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

            if (null != tm) {
                imsi = tm.getSubscriberId();
            }
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }
        return imsi;
    }

    /**
     * 获取当前所有已安装的应用程序
     *
     * @return JSONArray
     */

    public static JSONArray getInstalledAppsJson() {
        JSONArray infoArray = new JSONArray();

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                List<PackageInfo> packages = getInstalledPackages(PackageManager.GET_SIGNING_CERTIFICATES);

                for (PackageInfo info : packages) {
                    JSONObject json = new JSONObject();

                    // loadLabel falls back to the package name when an app has no label.
                    json.put("appname", info.applicationInfo.loadLabel(AppContext.getApplication().getPackageManager()).toString());

                    // 包名
                    json.put("bundleid", info.packageName);

                    // 版本号
                    json.put("appversion", info.versionName);

                    // 签名，需要注意可能一个应用存在多个签名，这里只取第一个
                    json.put("cert_md5", getSignatureMd5(info.signingInfo.getApkContentsSigners()[0]));

                    // 最后更新时间
                    json.put("lastupdatetime", info.lastUpdateTime);

                    infoArray.put(json);

                }
            } else {
                List<PackageInfo> packages = getInstalledPackages(PackageManager.GET_SIGNATURES);

                for (PackageInfo info : packages) {
                    JSONObject json = new JSONObject();

                    json.put("appname", info.applicationInfo.loadLabel(AppContext.getApplication().getPackageManager()).toString());

                    // 包名
                    json.put("bundleid", info.packageName);

                    // 版本号
                    json.put("appversion", info.versionName);

                    // 签名，需要注意可能一个应用存在多个签名，这里只取第一个
                    json.put("cert_md5", getSignatureMd5(info.signatures[0]));

                    // 最后更新时间
                    json.put("lastupdatetime", info.lastUpdateTime);

                    // A package that throws, such as one with no signer, ends the loop here, and
                    // isAppInstalled then sees the later packages as not installed.
                    infoArray.put(json);

                }
            }
        } catch (Throwable e) {

            Logger.error(TAG, "getInstalledApps：" + e.getMessage());
        }

        return infoArray;
    }

    /**
     * Codes: "1" Wi-Fi, "0" 2G, "3" 3G, "4" LTE, and "2" for no network, failure, or any other
     * type such as Ethernet or an unlisted mobile subtype.
     */
    public static String getNetworkType() {

        // Every exit returns one of the four codes, and any exception also ends at the final "2".
        try {
            Application application = AppContext.getApplication();

            ConnectivityManager connectivityManager = (ConnectivityManager) application
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                // none
                return "2";

            }
            // Wi-Fi is checked before anything else, and only a mobile connection looks at its
            // subtype.
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                return "1";

            } else {

                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetInfo.getSubtype();

                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            //2G
                            return "0";

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            //3G
                            return "3";

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            //4G
                            return "4";

                        default:
                            // unknown type
                            return "2";

                    }

                }
            }
        } catch (Throwable ignored) {
        }

        return "2";
    }

    @SuppressLint("MissingPermission")
    public static List<Address> getAddressFromLocation() {
        // Only the last known fix from the network provider is used; no new location is requested,
        // so the answer can be old or missing.
        Location location = null;

        try {
            Application application = AppContext.getApplication();
            LocationManager mLocationManager = (LocationManager) application
                    .getSystemService(Context.LOCATION_SERVICE);

            if (mLocationManager != null) {

                location = mLocationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        if (location != null) {

            try {
                // Locale.getDefault sets the language of the returned address text.
                Geocoder gcd = new Geocoder(AppContext.getApplication(), Locale.getDefault());

                // At most one address is requested. Returns null when there is no location or the
                // lookup fails.
                return gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (Throwable ignored) {
                Logger.logTagged(TAG, "获取地址异常");

            }

        }
        return null;
    }

    /**
     * 获取最后坐标信息
     *
     * @return long,lat
     */

    public static double[] getLastLocation() {
        // {longitude, latitude}, left at {-1, -1} when no last known network location exists.
        double[] loc = {-1, -1};

        try {

            Application application = AppContext.getApplication();

            LocationManager mLocationManager = (LocationManager) application
                    .getSystemService(Context.LOCATION_SERVICE);
            Location location = null;

            if (mLocationManager != null) {

                // Reading the last fix needs location permission; a refusal throws
                // SecurityException, which is logged and leaves {-1, -1}.
                location = mLocationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Longitude is stored at index 0 and latitude at index 1, so callers must read them in
            // that order.
            if (location != null) {
                loc[0] = location.getLongitude(); //经度
                loc[1] = location.getLatitude(); //纬度
            }
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage());
        }

        return loc;
    }

}
