/*
 * Keeps process-wide string settings for a streaming SDK and uses them to build two URLs: a config
 * URL passed to PPStreamingSDK.setConfig, and a play URL rewritten from a caller-supplied
 * fragment. The static fields start from decoded constants set in the static initializer.
 * initStreamSDKConfig overwrites some of them with values found in its argument's query, so later
 * calls see those values. setVideoParams prepends s_player_prefix, reads the query of the result,
 * and appends defaults for the parameters the caller left out, using removeQueryParam to drop a
 * parameter before adding it back with a new value. getPlayUrlByFt asks the SDK to switch to
 * another stream by format number.
 */
package com.player.sdk.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.config.XorCipher;
import com.player.sdk.common.NumberUtils;
import com.player.sdk.common.P2PEngine;
import com.player.sdk.common.UrlRewriter;
import com.zalnera.streamingsdk.PPStreamingSDK;
import com.zalnera.streamingsdk.PPStreamingSDK.NextStreamingInfo;
import com.zalnera.streamingsdk.PPStreamingSDK.Streaming_Callback;

public class StreamParams {
	private final static String TAG = XorCipher.decode(new byte[]{}, "");
	/**
	 * Public and mutable; s_mac is filled on demand by initStreamSDKConfig when it is empty, and
	 * is sent only when non-empty.
	 */
	public static String s_imei;
	public static String s_mac;
	public final static String s_player_prefix = XorCipher.decode(new byte[]{}, "");
	public final static String version = XorCipher.decode(new byte[]{}, "");
	public final static String Type_Vod = XorCipher.decode(new byte[]{}, "");
	public final static String Type_Live = XorCipher.decode(new byte[]{}, "");
	public final static String Type_Unicom = XorCipher.decode(new byte[]{}, "");
	
	public final static String AccessType_Wifi = XorCipher.decode(new byte[]{}, "");
	public final static String AccessType_3G = XorCipher.decode(new byte[]{}, "");
	
	public final static String Play_Protocol = XorCipher.decode(new byte[]{}, "");
	public final static String Play_EPG_Type = XorCipher.decode(new byte[]{}, "");
	public final static String Play_VIP_Type = XorCipher.decode(new byte[]{}, "");
	public final static String Play_PPYUN_Type = XorCipher.decode(new byte[]{}, "");
	
	private final static String configUrl = XorCipher.decode(new byte[]{}, "");
	public final static String Config_Prefix = XorCipher.decode(new byte[]{}, "");
	public final static String Play_Prefix = XorCipher.decode(new byte[]{}, "");
	public final static String Play_Protocol_Rtsp = XorCipher.decode(new byte[]{}, "");
	public final static String Play_Protocol_Http = XorCipher.decode(new byte[]{}, "");
	public final static String Play_CP_EPG = XorCipher.decode(new byte[]{}, "");
	public final static String Play_CP_Cloud = XorCipher.decode(new byte[]{}, "");
	public final static String Play_CP_PPYun = XorCipher.decode(new byte[]{}, "");
	
	/**
	 * Not final because the static initializer replaces it with the result of
	 * UrlRewriter.ChangeUrlIpStrategy; getPlayHost reads it afterwards.
	 */
	public static String PLAY_BASE = XorCipher.decode(new byte[]{}, "");
	public static String s_appplt;
	public static String s_appver;
	public static String s_appid;
	public static String s_platform;
	public static String s_tunnel;
	public static String s_version;
	public static String s_gslbversion;
	/**
	 * Has no initializer, so it stays null until initStreamSDKConfig fills it from
	 * P2PEngine.getPPBoxVersion; s_osv and s_deviceType are filled the same way from Build values,
	 * and later calls keep the first value.
	 */
	public static String s_k_ver;
	public static String s_osv;
	public static String s_auth;
	public static String s_issupportvirtual;
	public static String s_m3u8Softfts;
	public static String s_playHost;
	public static String s_deviceType;
	public static boolean s_autoSkip = false;
	public static  PlayType s_playType = PlayType.VOD;
	public static String s_viewfrom;
	
	
	static {
		// Must run before the assignment to s_playHost, because getPlayHost parses PLAY_BASE and
		// must see the rewritten address.
		PLAY_BASE = UrlRewriter.ChangeUrlIpStrategy(PLAY_BASE);
		s_appplt = XorCipher.decode(new byte[]{}, "");
		s_appver = XorCipher.decode(new byte[]{}, "");
		s_appid = XorCipher.decode(new byte[]{}, "");
		s_platform = XorCipher.decode(new byte[]{}, "");
		s_tunnel = XorCipher.decode(new byte[]{}, "");
		s_version = XorCipher.decode(new byte[]{}, "");
		s_gslbversion = XorCipher.decode(new byte[]{}, "");
		s_auth = XorCipher.decode(new byte[]{}, "");
		s_issupportvirtual = XorCipher.decode(new byte[]{}, "");
		s_m3u8Softfts = XorCipher.decode(new byte[]{}, "");
		s_viewfrom = XorCipher.decode(new byte[]{}, "");
		// s_playHost is the host of the rewritten PLAY_BASE plus a decoded suffix; setVideoParams
		// uses it as a default value.
		s_playHost = getPlayHost() + XorCipher.decode(new byte[]{}, "");
	}
	
	private static String getPlayHost() {
		Uri uri = Uri.parse(PLAY_BASE);
		return uri.getHost();
	}
	
	/**
	 * Presence is checked against uri, which callers parse once from the unmodified URL, so a
	 * parameter that setVideoParams appended later is not seen here. Only the first value of the
	 * name is used, and removal works on the raw text of url.
	 */
	private static String removeQueryParam(Uri uri, String queryParam, String url) {
		boolean bParamExist = false;
		for (String name : uri.getQueryParameterNames()) {
			if (name.equals(queryParam)) {
				bParamExist = true;
				break;
			}
		}
		if (bParamExist) {
			String queryParamValue = uri.getQueryParameter(queryParam);
			// The null guard keeps the concatenations below from inserting the text "null".
			if (queryParamValue == null) {
				queryParamValue = "";
			}
			String queryParamWithAndPrefixSeperator = XorCipher.decode(new byte[]{}, "") + queryParam + XorCipher.decode(new byte[]{}, "") + queryParamValue;
			String queryParamWithAndSuffixSeperator = queryParam + XorCipher.decode(new byte[]{}, "") + queryParamValue + XorCipher.decode(new byte[]{}, "");
			// The form with the leading separator is tried first; the form with the trailing
			// separator is used only when the first is absent. String.replace removes every
			// occurrence of the matched text.
			if (url.contains(queryParamWithAndPrefixSeperator)) {
				url = url.replace(queryParamWithAndPrefixSeperator, "");
			} else if (url.contains(queryParamWithAndSuffixSeperator)) {
				url = url.replace(queryParamWithAndSuffixSeperator, "");
			}
		}
		return url;
	}
	
	/**
	 * 根据指定码流，从当前码流切换到该码流
	 * @param handle
	 * @param currentFt
	 * @param streaming_Callback
	 * @return
	 */
	public static int getPlayUrlByFt(long handle, int currentFt, Streaming_Callback streaming_Callback, Object user_data) {
		// Asks the SDK for the next stream with reasonType 1 and currentFt as a decimal string,
		// then returns the SDK's int result unchanged; the callback and user_data are passed
		// straight through.
		AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + currentFt);
		NextStreamingInfo nextStreamingInfo = new NextStreamingInfo();
		nextStreamingInfo.reasonType = 1;
		nextStreamingInfo.param = String.valueOf(currentFt);
		return PPStreamingSDK.getNextStreaming(handle, nextStreamingInfo, streaming_Callback, user_data);
	}
	
	public static void initStreamSDKConfig(Context c, String vid) {
		// Prepending configUrl lets vid be just a query fragment; the parsed result is only read
		// for its parameters.
		vid = new String(configUrl + vid);
		AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + vid); 
		Uri uri = Uri.parse(vid);
		Uri configUri = Uri.parse(configUrl); 
		// The output is built from configUrl alone, and parameters are appended in a fixed order.
		// For each key taken from vid, a non-empty value overwrites the static field and persists.
		// For example, if one call sets s_appplt to x, a later call without that key still appends
		// x.
		Uri.Builder b = configUri.buildUpon();
		String appplt =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(appplt)) {
			s_appplt = appplt;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_appplt);
		
		String appver =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(appver)) {
			s_appver = appver;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_appver);
		
		String appid =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(appid)) {
			s_appid = appid;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_appid);
		
		String platform =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(platform)) {
			s_platform = platform;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_platform);
		
		String version =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(version)) {
			s_version = version;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_version);

		// These three values come only from the device or the P2P engine, never from vid.
		if (TextUtils.isEmpty(s_k_ver)) {
			s_k_ver = P2PEngine.getPPBoxVersion();
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_k_ver);
		
		if (TextUtils.isEmpty(s_osv)) {
			s_osv = android.os.Build.VERSION.RELEASE;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_osv);
	
		String gslbversion =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(gslbversion)) {
			s_gslbversion = gslbversion;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_gslbversion);
		
		String auth =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(auth)) {
			s_auth = auth;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_auth);
		
		String issupportvirtual =  uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
		if (!TextUtils.isEmpty(issupportvirtual)) {
			s_issupportvirtual = issupportvirtual;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_issupportvirtual);
		
		if (TextUtils.isEmpty(s_deviceType)) {
			s_deviceType = android.os.Build.MODEL;
		}
		b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_deviceType);

		// Filled only while empty; a failure is logged. The key is then left out, not sent empty.
		if (TextUtils.isEmpty(s_mac)) {
			try {
				 s_mac = XorCipher.decode(new byte[]{}, "");
			} catch(Exception e) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
		}
		if (!TextUtils.isEmpty(s_mac)) {
			b.appendQueryParameter(XorCipher.decode(new byte[]{}, ""), s_mac);
		}
		// vid is reused to hold the finished config URL that is logged and handed to setConfig.
		vid = b.build().toString();

		AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + vid); 
		
		// 设置日志保存路径
		PPStreamingSDK.logPath = (c != null) ? c.getCacheDir().getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
		// Logs go to the app cache directory when a Context is given, otherwise to the external
		// storage root.
		PPStreamingSDK.setConfig(vid);
	}
	
	@SuppressLint("DefaultLocale")
	public static String  setVideoParams(String url, int currentFt) {
		// Every later lookup reads this single parse of the original query, while url grows
		// through String.format calls that each take url, a decoded key and a value. When the
		// first checked parameter is non-empty, the prefixed string is returned without further
		// changes.
		url = new String(s_player_prefix + url);
		Uri uri = Uri.parse(url);
		
		// the url is only rewritten when this parameter is absent
		if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
			String cp = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (!TextUtils.isEmpty(cp)) {
				// For the Cloud and PPYun providers, two parameters each are required, and a
				// missing one throws RuntimeException. Any other non-empty value skips these
				// checks.
				if (cp.equals(Play_CP_Cloud)) {
					if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
						throw new RuntimeException(XorCipher.decode(new byte[]{}, ""));
					}
					
					if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
						throw new RuntimeException(XorCipher.decode(new byte[]{}, ""));
					}
				} else if (cp.equals(Play_CP_PPYun)) {
					if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
						throw new RuntimeException(XorCipher.decode(new byte[]{}, ""));
					}
					
					if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
						throw new RuntimeException(XorCipher.decode(new byte[]{}, ""));
					}
				}
			}
			
			if ((TextUtils.isEmpty(cp) || Play_CP_EPG.equals(cp))
					&& TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
			
			// 取出协议
			String protocol = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			// Only a missing parameter (null) gets the default Play_Protocol appended; an empty
			// value counts as present.
			if (protocol != null) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + protocol);
			} else {
				protocol = Play_Protocol;
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), protocol);
			}
			
			//端口号
			String port = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (port != null) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + port);
			} else {
				// The default port is the RTSP port when the protocol text contains
				// Play_Protocol_Rtsp, otherwise the HTTP port, both taken from P2PEngine.getPort.
				if (!protocol.contains(Play_Protocol_Rtsp)) {
					port = String.valueOf(P2PEngine.getPort(Play_Protocol_Http));
				} else {
					port = String.valueOf(P2PEngine.getPort(Play_Protocol_Rtsp));
				}
				
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), port);
			}
			
			String vip = "";
			if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				vip = XorCipher.decode(new byte[]{}, "");
			}
			if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
			if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
			String s_cp = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (TextUtils.isEmpty(s_cp)) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
			
			String vt = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			
			// The comparison ignores case, and a null cp matches neither provider. For other
			// providers, the old entry is removed, an empty vt defaults to Play_EPG_Type, and
			// Play_VIP_Type is added once when s_cp matches PPYun or a decoded constant. Cloud and
			// PPYun always use Play_PPYUN_Type.
			if (!Play_CP_Cloud.equalsIgnoreCase(cp) && !Play_CP_PPYun.equalsIgnoreCase(cp)) {
				 url = removeQueryParam(uri, XorCipher.decode(new byte[]{}, ""), url);
				 if (TextUtils.isEmpty(vt)) {
					 AppLogger.logError(TAG, XorCipher.decode(new byte[]{}, ""));
					 vt = Play_EPG_Type;
				 }
				 
				 if (s_cp != null && (s_cp.equals(Play_CP_PPYun) || s_cp.equals(XorCipher.decode(new byte[]{}, "")))) {
					if (!vt.contains(Play_VIP_Type)) {
						vt += Play_VIP_Type;
					}
				}
			} else {
				vt = Play_PPYUN_Type;
			}
			
			url = removeQueryParam(uri, XorCipher.decode(new byte[]{}, ""), url);
			// The vt value chosen above is appended after the old entry under this key has been
			// removed.
			url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), vt);
			
			PlayType vtyp = PlayType.VOD;
			String  s_vtype = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			// When this parameter is empty, another one decides: a value equal to a decoded
			// constant gives LIVE, anything else gives VOD. A non-empty value is parsed and
			// matched against the PlayType values, and an unmatched number leaves VOD.
			if(TextUtils.isEmpty(s_vtype)){
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
				 String vt0 = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
					 if(TextUtils.isEmpty(vt0))
						 vtyp = PlayType.VOD;
					 else if(vt0.equals(XorCipher.decode(new byte[]{}, ""))){
						vtyp = PlayType.LIVE;
					 }
					 else
						vtyp = PlayType.VOD;
			}
			else
			{
				if (NumberUtils.parseInt(s_vtype) == PlayType.VOD.getValue()) {
					vtyp = PlayType.VOD;
				} else 
					if (NumberUtils.parseInt(s_vtype) == PlayType.LIVE.getValue()) {
					vtyp = PlayType.LIVE;
				}
			}
			
			s_vtype = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (TextUtils.isEmpty(s_vtype)) {
				s_vtype = XorCipher.decode(new byte[]{}, "");
			}
			
			url = removeQueryParam(uri, XorCipher.decode(new byte[]{}, ""), url);
			// A parsed value of 1 selects Type_Unicom whatever vtyp is. For example, with 1 and
			// vtyp LIVE, Type_Unicom is still appended; any other number appends Type_Vod or
			// Type_Live according to vtyp.
			int t = NumberUtils.parseInt(s_vtype);
			if (t == 1) {
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), Type_Unicom);
			} else {
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), vtyp == PlayType.VOD ? Type_Vod : Type_Live);
			}
			
			String h = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (h != null) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + h);
			} else {
				// The value 1 is appended only when the parameter is missing altogether.
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), Integer.valueOf(1));
			}
			
			if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				String defaultCp = Play_CP_EPG;
			}
			
			if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
			
			String current_cp = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			String current_pt = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			
			// When both values are empty, only an error is logged. Otherwise pt wins when it is
			// non-empty and differs from cp: cp a with pt b appends b, while cp a with pt empty or
			// a appends a.
			if (TextUtils.isEmpty(current_cp) && 
					TextUtils.isEmpty(current_pt)) {
				AppLogger.logError(TAG, XorCipher.decode(new byte[]{}, ""));
			} else {
				url = removeQueryParam(uri, XorCipher.decode(new byte[]{}, ""), url);
				if (TextUtils.isEmpty(current_pt) || 
						current_pt.equals(current_cp)) {
					url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), current_cp);
				} else {
					url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), current_pt);
				}
				
				if (!TextUtils.isEmpty(current_pt)) {
					url = removeQueryParam(uri, XorCipher.decode(new byte[]{}, ""), url);
				}
			}
			
			if (TextUtils.isEmpty(uri.getQueryParameter(XorCipher.decode(new byte[]{}, "")))) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, ""));
			}
			
			uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			// currentFt is always appended as a decimal string, even when the query already
			// carries this key.
			url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), "" + currentFt);
			
			String m3u8softfts = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (m3u8softfts != null) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + m3u8softfts);
			} else {
				m3u8softfts = s_m3u8Softfts;
				// s_m3u8Softfts and s_playHost serve as defaults only when the query lacks these
				// keys.
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), m3u8softfts);
			}
			
			String mp = uri.getQueryParameter(XorCipher.decode(new byte[]{}, ""));
			if (mp != null) {
				AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + mp);
			} else {
				mp = s_playHost;
				url = String.format(XorCipher.decode(new byte[]{}, ""), url, XorCipher.decode(new byte[]{}, ""), mp);
			}
			
			if (vtyp == PlayType.LIVE) {
				// Live streams get two decoded suffixes concatenated directly, without
				// String.format.
				url += XorCipher.decode(new byte[]{}, "");
				url += XorCipher.decode(new byte[]{}, "");
			}

			AppLogger.debug(TAG, XorCipher.decode(new byte[]{}, "") + url);
		}
		return url;
	}
	
}
