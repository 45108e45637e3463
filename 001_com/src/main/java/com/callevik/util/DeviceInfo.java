package com.callevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.video.family.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Pattern;

public class DeviceInfo {

    public static String getWlanMac() {
        String result = "";
        try {
            String strLine = "";
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            while (strLine != null) {
                strLine = input.readLine();
                if (strLine != null) {
                    result = strLine.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getEthMac() {
        String result = "";
        try {
            String strLine = "";
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            while (strLine != null) {
                strLine = input.readLine();
                if (strLine != null) {
                    result = strLine.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getCpuCount(){
        int cpu = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }

            });
            cpu = files.length;
        }catch (Exception e){

        }

        return cpu;
    }

    public static String getCpuModel() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            fr.close();
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    /** The id this box reports with its logs. */
    public static String getDeviceCode(Context context) {
        return AppUtils.getUuid(context);
    }

    public static String getCity(Context context) {
        return getSetting(context, "city");
    }

    public static String getArea(Context context) {
        String area = getSetting(context, "diyArea");
        if (TextUtils.isEmpty(area)) {
            area = getSetting(context, "area");
            if (TextUtils.isEmpty(area)) {
                if ("1001".equals(getChannel(context))) {
                    area = "浙江";
                } else if ("1002".equals(getChannel(context))) {
                    area = "上海";
                }
            }
        }
        return area;
    }

    public static String getStoredArea(Context context) {
        return getSetting(context, "area");
    }

    public static String getRegion(Context context) {
        return getSetting(context, "region");
    }

    public static String getCountry(Context context) {
        return getSetting(context, "country");
    }

    public static String getIp(Context context) {
        return getSetting(context, "ip");
    }

    public static String getIsp(Context context) {
        return getSetting(context, "isp");
    }

    public static void setDiyArea(Context context, String area) {
        putSetting(context, "diyArea", area);
    }

    public static String getSetting(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
        return sp.getString(key, "");
    }

    public static void putSetting(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
        sp.edit().putString(key, value).commit();
    }

    private static String getChannel(Context context) {
        if(context == null) {
            return "unknown";
        } else {
            SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            String channel = sp.getString("channel", (String)null);
            if(channel == null) {
                channel = AnalyticsConfig.getChannel(context);
                if(!TextUtils.isEmpty(channel)) {
                    sp.edit().putString("channel", channel).commit();
                }
            }

            if(channel == null) {
                channel = "unknown";
            }

            return channel;
        }
    }
}
