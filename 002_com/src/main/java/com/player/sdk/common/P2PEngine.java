/*
 * Builds local playback URLs that send a stream address through the HTTP, RTSP or RTMP port of a
 * separately bound engine service, and asks that service over Messenger IPC for transfer speed and
 * buffer times. Ports, engine version, speed and buffer times live in static fields that
 * ServiceMessageHandler writes when replies arrive. Query methods therefore return whatever the
 * last reply stored, not the answer to the request they just sent. Each URL builder URL-encodes
 * its input and formats it into a template with the port, and yields null if anything throws.
 * stopP2PEngine unbinds and clears the service messenger, after which queries take their
 * not-connected fallback.
 */
package com.player.sdk.common;

import static app.config.XorCipher.xorDecode;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.player.sdk.PlayInfoListener;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class P2PEngine {

	// CDN启动方式
	public final static String P2PType_CDN = xorDecode(new byte[]{}, "");

	// CDN+P2P启动方式
	public final static String P2PType_CDNP2P = xorDecode(new byte[]{}, "");
	
	// P2P启动方式
	public final static String P2PType_P2P = xorDecode(new byte[]{}, "");
	
	// 启动方式
	public final static String P2PType = xorDecode(new byte[]{}, "");
	
	/**
	 * PPLive点播参数
	 * 
	 * @deprecated
	 */
	@Deprecated
	public final static String TYPE_PPVOD = xorDecode(new byte[]{}, "");

	/**
	 * PPLive点播参数
	 *
	 */
	public final static String TYPE_PPVOD2 = xorDecode(new byte[]{}, "");
	
	/**
	 * PPLive直播参数
	 * 
	 * @deprecated
	 */
	@Deprecated
	public final static String TYPE_ZALNERA = xorDecode(new byte[]{}, "");
	
	/**
	 * PPLive直播参数
	 * 
	 * @deprecated
	 */
	@Deprecated
	public final static String TYPE_ZALNERA2 = xorDecode(new byte[]{}, "");
	
	/**
	 * PPLive直播参数
	 *
	 */
	public final static String TYPE_ZALNERA3 = xorDecode(new byte[]{}, "");

	/**
	 * PPLive直播回看参数
	 *
	 */
	public final static String TYPE_ZALNERA4 = xorDecode(new byte[]{}, "");

	/**
	 * 联通CDN参数
	 */
	public final static String TYPE_UNICOM = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RESERVED_HEAD = xorDecode(new byte[]{}, "");

	private final static String P2P_TEMPLATE_MP4HTTP_PPVOD2 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_M3U8HTTP_PPVOD2 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RESERVED_MIDDLE = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_M3U8HTTP_PPLIVE3 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_M3U8HTTP_PPLIVE4 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_V3 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RTMP = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_PPVOD2 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_ZALNERA3 = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RESERVED_TAIL = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RESERVED_EXTRA = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RESERVED_SPARE = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TEMPLATE_RESERVED_LAST = xorDecode(new byte[]{}, "");

	private final static String P2P_TYPE_HTTP = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TYPE_RTSP = xorDecode(new byte[]{}, "");
	
	private final static String P2P_TYPE_RTMP = xorDecode(new byte[]{}, "");
	
	/**
	 * Null until the service's port-and-version reply (code 2) stores it.
	 */
	static String ppboxVersion;
	
	/**
	 * Holds 9008 until a code 2 reply overwrites it; getPort returns it for the HTTP type.
	 */
	public static short httpPort = 9008;
	
	/**
	 * Holds -1 until a code 2 reply supplies the real port, so RTSP URLs built before then carry
	 * -1.
	 */
	static short rtspPort = -1;
	
	static short rtmpPort = -1;

	/**
	 * Null means not connected; getP2PSpeed and getBuffertimes check it before sending and fall
	 * back instead.
	 */
	private static Messenger serviceMessenger = null;
	
	/**
	 * Attached as replyTo on every query so the service can address its answer back.
	 */
	private static Messenger replyMessenger = null;
	
	private static ServiceMessageHandler messageHandler = null;
	
	/**
	 * A weak reference, so holding the listener here does not keep it alive; readers must check
	 * both the reference and its referent.
	 */
	static WeakReference<PlayInfoListener> playerRef;

	private static ServiceConnection serviceConnection;

	/**
	 * Guards stopP2PEngine so unbindService runs only while a binding is recorded.
	 */
	public static boolean mBound;

	/**
	 * One shared two-slot array, returned directly by getBuffertimes and overwritten in place by
	 * reply code 9, so callers keeping the array see later updates.
	 */
	static int[] bufferTimes;

	static {
		mBound = false;
		bufferTimes = new int[2];
		bufferTimes[0] = 0;
		bufferTimes[1] = 0;
	}

	private static String buildRtspEsUrl(final String url,
			final String server_type) {
		String rtsp_es_url = null;
		// The appended current time makes each generated URL differ, e.g. two calls a millisecond
		// apart end in different values.
		String head_url = url + xorDecode(new byte[]{}, "")
				+ System.currentTimeMillis();
		try {
			short port = getPort(P2P_TYPE_RTSP);
			final String encode_head_url = URLEncoder.encode(head_url,
					xorDecode(new byte[]{}, ""));
			rtsp_es_url = String.format(P2P_TEMPLATE_V3, port, server_type,
					encode_head_url);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return rtsp_es_url;
	}

	/**
	 * The request (code 9) is sent asynchronously, so the returned values come from an earlier
	 * reply. If no messenger is set, both slots become -1 first. A RemoteException is logged and
	 * the array is returned unchanged.
	 */
	public static int[] getBuffertimes(String url) {
		Message msg = Message.obtain();
		msg.what = 9;
		Bundle b = new Bundle();
		b.putString(xorDecode(new byte[]{}, ""), url);
		msg.obj = b;
		msg.replyTo = replyMessenger;

		try {
            if (serviceMessenger == null){
				Logger.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));

				bufferTimes[0]=-1;
				bufferTimes[1]=-1;
            } else {
				serviceMessenger.send(msg);
			}
		} catch (RemoteException e) {
			Logger.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""), e);
		}

		return bufferTimes;
	}

	/**
	 * 获取ppmedia的m3u8源url
	 */
	public final static String getHttpM3U8ZALNERA3Url(final String url) {
		// Same pattern as the other HTTP builders: HTTP port plus encoded URL formatted into one
		// template, null on failure.
		String http_url = null;
		try {
			Log.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
			short port = getPort(P2P_TYPE_HTTP);
			final String encode_url = URLEncoder.encode(url,
					xorDecode(new byte[]{}, ""));
			http_url = String.format(P2P_TEMPLATE_M3U8HTTP_PPLIVE3, port,
					encode_url);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return http_url;
	}
	
	public final static String getHttpM3U8PPLIVELIVEBACKUrl(final String url) {
		String http_url = null;
		try {
			Log.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
			short port = getPort(P2P_TYPE_HTTP);
			final String encode_url = URLEncoder.encode(url,
					xorDecode(new byte[]{}, ""));
			http_url = String.format(P2P_TEMPLATE_M3U8HTTP_PPLIVE4, port, encode_url);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return http_url;
	}

	/**
	 * 获取ppvod的m3u8源url
	 */
	public final static String getHttpM3u8PPVOD2Url(final String url){
		String http_url = null;
		try {
			Log.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
			short port = getPort(P2P_TYPE_HTTP);
			final String encode_url = URLEncoder.encode(url, xorDecode(new byte[]{}, ""));
			http_url = String.format(P2P_TEMPLATE_M3U8HTTP_PPVOD2, port, encode_url);
		}catch (final Throwable e) {
			e.printStackTrace();
		}
		return http_url;
	}
	
	/**
	 * 返回ppvod的m3u8 url, 基于chunk类型的hls
	 */
	public final static String getHttpM3u8PPVOD2UrlwithChunked(final String url){
		// Uses the same template as getHttpM3u8PPVOD2Url, so both give identical output for the
		// same input and port.
		String http_url = null;
		try {
			short port = getPort(P2P_TYPE_HTTP);
			Log.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
			final String encode_url = URLEncoder.encode(url, xorDecode(new byte[]{}, ""));
			http_url = String.format(P2P_TEMPLATE_M3U8HTTP_PPVOD2, port, encode_url);
		}catch (final Throwable e) {
			e.printStackTrace();
		}
		return http_url;
	}
	
	public final static String getHttpMp4PPVOD2Url(final String url){
		String http_url = null;
		try {
			short port = getPort(P2P_TYPE_HTTP);
			final String encode_url = URLEncoder.encode(url, xorDecode(new byte[]{}, ""));
			http_url = String.format(P2P_TEMPLATE_MP4HTTP_PPVOD2, port, encode_url);
		}catch (final Throwable e) {
			e.printStackTrace();
		}
		return http_url;
	}

	/**
	 * 获取p2p传输速率的方法
	 */
	public static int getP2PSpeed(String url){
		Message msg = Message.obtain();
		msg.what = 3;
		Bundle b = new Bundle();
		b.putString(xorDecode(new byte[]{}, ""), url);
		msg.obj = b;
		msg.replyTo = replyMessenger;

		try {
            if (serviceMessenger == null){
				Logger.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""));
				return 0;
            } else {
				serviceMessenger.send(msg);
			}
        } catch (RemoteException e) {
			Logger.e(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, ""), e);
        }
		
		return p2pSpeed;
	}
	
	/**
	 * Written by reply code 3 and read by getP2PSpeed.
	 */
	static int p2pSpeed;
	
	/**
	 * 返回组件版本号*/
	public static String getPPBoxVersion(){
		
		return ppboxVersion;
		
	}
	
	/**
	 * 获取PPLive3的URL
	 */
	public final static String getZALNERA3Url(final String url) {
		// No port and no encoding here; the raw url goes straight into the template.
		return String.format(P2P_TEMPLATE_ZALNERA3, url);
	}

	/**
	 * ppvod2.0版本播放方式，获取播放URl
	 */
	public final static String getPPVOD2Url(final String paramUrl) {
		return String.format(P2P_TEMPLATE_PPVOD2, paramUrl);
	}
	
	/**
	 * Matches the type against the decoded type constants and returns -1 for anything else. A null
	 * type throws NullPointerException, which the URL builders catch.
	 */
	public static short getPort(String type) {
		
		if (type.equals(P2P_TYPE_HTTP)) {return httpPort;}
		if (type.equals(P2P_TYPE_RTSP)) {return rtspPort;}
		if (type.equals(P2P_TYPE_RTMP)) {return rtmpPort;}
		
		return -1;
	}

	/**
	 * 获取PPLive4的RTMP链接
	 */
	public static String getRtmpZALNERA4Url(final String mUrl) {
		return buildRtmpUrl(mUrl, TYPE_ZALNERA4);
	}

	/**
	 * 获取PPLive(直播)的Rtsp Url链接
	 */
	public static String getRtspEsZALNERA3Url(final String url) {
		return buildRtspEsUrl(url, TYPE_ZALNERA3);
	}
	
	/**
	 * 获取PPVod(点播)的Rtsp Url链接
	 */
	public static String getRtspEsPPVOD2Url(final String url) {
			return buildRtspEsUrl(url, TYPE_PPVOD2);
	}

	/**
	 * 获取联通的Rtsp Url链接
	 */
	public static String getRtspEsUnicomUrl(final String url) {
		return buildRtspEsUrl(url, TYPE_UNICOM);
	}

	private static String buildRtmpUrl(final String url, final String server_type) {
		String rtmp_url = null;
		try {
			// Uses the RTMP port, -1 until the service reports one.
			short port = getPort(P2P_TYPE_RTMP);
			final String encode_url = URLEncoder.encode(url,
					xorDecode(new byte[]{}, ""));
			rtmp_url = String.format(P2P_TEMPLATE_RTMP, port, encode_url);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return rtmp_url;
	}

	/**
	 * 用于添加参数到playlink的url中
	 */
	@Deprecated
	public static String addPlaylinkParam(String mUrl, String key, String value) {
		// The key is always appended after a separator, while the value and its separator follow
		// only when the value is neither null nor empty.
		mUrl = mUrl + xorDecode(new byte[]{}, "") + key;
		
		if (TextUtils.isEmpty(value))
			return mUrl;
		else
			return mUrl + xorDecode(new byte[]{}, "") + value;
	}

	/**
	 * Always returns true. It unbinds only when bound, and nulls the messenger so later queries
	 * take the not-connected path.
	 */
	public static boolean stopP2PEngine(Context context) {
		Logger.v(xorDecode(new byte[]{}, ""), xorDecode(new byte[]{}, "") + mBound);
		if (mBound) {
			context.unbindService(serviceConnection);
			serviceMessenger = null;
			mBound = false;
		}
		return true;
	}
}
