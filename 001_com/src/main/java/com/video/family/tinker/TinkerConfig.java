package com.video.family.tinker;

public class TinkerConfig {

    public static boolean debugEnabled = false;

    public static String versionName = "1.2.5";
    public static int patchVersion = 25;
    /**
     * Both receivers write 107 into their analytics labels as a literal, so they do not follow a
     * change made here.
     */
    public static int tinkerVersion = 107;
    public static String baseVersion = "1.2.5";

    public static String targetChannel = "all";
}
