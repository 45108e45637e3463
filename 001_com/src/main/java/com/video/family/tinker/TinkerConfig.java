/*
 * Static, mutable build and patch settings; tinkerVersion is reported as "tinkerVer" in analytics
 * events.
 */
package com.video.family.tinker;

public class TinkerConfig {

    public static boolean debugEnabled = false;

    public static String versionName = "1.2.5";
    public static int patchVersion = 25;
    public static int tinkerVersion = 107;
    public static String baseVersion = "1.2.5";

    public static String targetChannel = "all";
}
