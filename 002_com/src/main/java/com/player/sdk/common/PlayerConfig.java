/*
 * Mutable global player settings, kept as public static fields that other classes read and write
 * directly, with no synchronization. Logger copies logLevel and logOn only when Logger is
 * initialized, so changes made here later do not reach it. UrlRewriter reads thirdIpStrategy again
 * on every call, so a change to it takes effect on the next rewrite.
 */
package com.player.sdk.common;

import android.content.Context;
import android.util.Log;

import app.config.XorCipher;

public class PlayerConfig {

	private static int defaultEngIndex = 0;
	public static boolean detail_api_epg = true;
	public static boolean simple_detail = false;
	public static boolean errorStatistics= false;// 启用error日志统计
	public static boolean suNStatistics= false;
	public static int defaultScale = 2;
	public static PriorityMode ftPriorityMode = PriorityMode.PREFERENCE_FIRST;
	/**
	 * Log.VERBOSE is the lowest Android priority, so by default every Logger level check passes.
	 */
	public static int logLevel = Log.VERBOSE;// LOG输出等级
	public static boolean logOn = true;
	public static int playerType = 1;
	public static int displayType = 0;
	public static boolean epg_carousel_api = true;
	public static boolean sn_carousel_api = false;
	public static String ottepg_detail_version = XorCipher.xorDecode(
			new byte[]{}, "");
	public static boolean cibn_api = true;
	
	public static IpStrategy thirdIpStrategy = IpStrategy.NORMAL;
	public static boolean h265_enabled = false;
	public static int  pause_threshold = 3600 ;
	public static boolean vod_history_enable = true;//回放历史开关,默认打开


	public static boolean cropFunSwitchOn = false;

	public static boolean enableP2P = true;
	public static boolean useCloudTraceStatistics = false;
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes; the 4K variant below is 83,886,080 bytes.
	 */
	public static int P2P_BUFFER_SIZE = 1024 * 1024 * 10;
	public static int P2P_BUFFER_SIZE_4K = 1024 * 1024 * 80;

	/**
	 * Only the setter writes this private field, and it always writes 0, so this method always
	 * returns 0.
	 */
	public static int getDefaultEngIndex() {
		return defaultEngIndex;
	}

	// The requested index is ignored; the engine index always stays 0.
	public static void setDefaultEngIndex(int defaultEngIndex, Context mContext) {
		PlayerConfig.defaultEngIndex = 0;
	}
}
