/*
 * Static wrapper around a native streaming library. setConfig loads the library once, first
 * through the SoConfig path and then through the system library search, and only a successful load
 * sets g_init. Every other public method checks g_init first. If the library is not loaded it
 * returns a sentinel (-1, an empty string, or nothing); otherwise it forwards its arguments to the
 * matching private native method. setConfig must therefore run first, and stream ids from
 * openStreaming feed getNextStreaming and closeStreaming.
 */
package com.zalnera.streamingsdk;

import app.config.XorCipher;
import com.app.cache.SoConfig;

import java.util.Properties;

public class PPStreamingSDK {
    /**
     * Set only after a native load succeeds; this guard keeps native methods from being called
     * before their library is bound, which would throw UnsatisfiedLinkError.
     */
    private static boolean g_init = false;
    /**
     * Levels run from most severe (0) to most verbose (6); logLevel starts at LEVEL_DEBUG, 4.
     */
    public static final int LEVEL_ERROR = 0;
    public static final int LEVEL_ALARM = 1;
    public static final int LEVEL_EVENT = 2;
    public static final int LEVEL_INFOR = 3;
    public static final int LEVEL_DEBUG = 4;
    public static final int LEVEL_DEBUG1 = 5;
    public static final int LEVEL_DEBUG2 = 6;

    public static final int init_error = -1;

    public static String libPath = XorCipher.xorDecode(new byte[]{}, "");
    public static String logPath = XorCipher.xorDecode(new byte[]{}, "");
    public static String dumpPath = "";

    /**
     * When non-empty, replaces the system property value read in jni_lib_name and
     * streamingsdk_lib_name.
     */
    public static String cpuArch = "";

    public static boolean logOn = true;
    public static int logLevel = LEVEL_DEBUG;

    static public void setConfig(String config)
    {
        String name = jni_lib_name();

        // Short-circuit order means nothing is reloaded once g_init is true, and the system load
        // runs only if the local one fails. If both fail, g_init stays false and the config is
        // dropped without notice. Later calls still reach setConfigImpl.
        if(g_init || load_by_local(name) || load_by_system(name)){
            System.out.println(name);
            g_init = true;

            setConfigImpl(config);
        }
    }
    static private native void setConfigImpl(String config);

    /**
     * Returns -1 before initialization, otherwise whatever id the native call returns.
     */
    static public long openStreaming(String playUrl, Streaming_Callback callback, Object userData) {
        if(!g_init)
            return -1;

        return openStreamingImpl(playUrl, callback, userData);
    }
    static private native long openStreamingImpl(String playUrl, Streaming_Callback callback, Object userData);

    static public int getNextStreaming(long streamId, NextStreamingInfo nextInfo, Streaming_Callback callback, Object userData) {
        if(!g_init)
            return -1;

        // streamId is expected to come from openStreaming.
        return getNextStreamingImpl(streamId, nextInfo, callback, userData);
    }
    static private native int getNextStreamingImpl(long streamId, NextStreamingInfo nextInfo, Streaming_Callback callback, Object userData);

    static public void closeStreaming(long streamId, CloseInfo info) {
        if(!g_init)
            return;

        closeStreamingImpl(streamId, info);
    }
    static private native void closeStreamingImpl(long streamId, CloseInfo info);

    static public String getStreamingVersion() {
        if(!g_init)
            return "";

        return getStreamingVersionImpl();
    }
    static private native String getStreamingVersionImpl();

    static public int getLastError() {
        if(!g_init)
            return -1;

        return getLastErrorImpl();
    }
    static private native int getLastErrorImpl();

    static public int GetUrlFromJson(String playUrl, String json, NextStreamingInfo nextInfo,UrlInfo urlInfo)
    {
        if(!g_init)
            return -1;

        return GetUrlFromJsonImpl(playUrl, json, nextInfo, urlInfo);
    }
    static private native int GetUrlFromJsonImpl(String playUrl, String json, NextStreamingInfo nextInfo,UrlInfo urlInfo);

    static public  int AntiHotlinkingSign( String param, AntiHotlinkingSignInfo antiHotlinkingSignInfo)
    {
        if(!g_init)
            return -1;

        return AntiHotlinkingSignImpl(param, antiHotlinkingSignInfo);
    }
    static private native int AntiHotlinkingSignImpl(String param, AntiHotlinkingSignInfo antiHotlinkingSignInfo);

    static public void decode(String proto, DecodeInfo userData)
    {
        // Printed before the init check, so proto is echoed even when nothing is forwarded.
        System.out.println(proto);
        if(!g_init)
            return;

        decodeImpl(proto, userData);
    }
    static private native void decodeImpl(String proto, DecodeInfo userData);

    /**
     * Catching Throwable covers UnsatisfiedLinkError, SecurityException and any exception from
     * SoConfig. Each failure is printed and yields false, so setConfig falls back to
     * load_by_system. Reassigning name does not change the caller's value.
     */
    static private boolean load_by_local(String name) {
        try {
            // Path under libPath is built but the library is loaded from the SoConfig location
            String libFile = libPath + XorCipher.xorDecode(new byte[]{}, "") + name + XorCipher.xorDecode(new byte[]{}, "");
            name = SoConfig.load().SoPath(SoConfig.SO_PPBOX_STREAM);
            System.load(name);

            return true;
        } catch (Throwable e) {
             e.printStackTrace();
        }

        return false;
    }

    static private boolean load_by_system(String name) {
        try {
            // loadLibrary maps the bare name to a platform file name, for example libname.so on
            // Linux, and searches java.library.path.
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String jni_lib_name()
    {
        // The property value, or cpuArch when it is set, is only printed. The returned name comes
        // from a separate decode call.
        Properties props=System.getProperties();
        String name = props.getProperty(XorCipher.xorDecode(new byte[]{}, ""));

        if(cpuArch != null && cpuArch.length() != 0) name = cpuArch;

        System.out.println(name);

        return XorCipher.xorDecode(new byte[]{}, "");
    }

    public static String streamingsdk_lib_name()
    {
        // Same steps as jni_lib_name, with its own decoded property key and return value.
        Properties props=System.getProperties();
        String name = props.getProperty(XorCipher.xorDecode(new byte[]{}, ""));

        if(cpuArch != null && cpuArch.length() != 0) name = cpuArch;

        System.out.println(name);

        return XorCipher.xorDecode(new byte[]{}, "");
    }
}
