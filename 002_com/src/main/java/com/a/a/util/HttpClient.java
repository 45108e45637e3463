/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and returns the response
 * body as a String, or null on any failure. Each request uses 15-second connect and read timeouts
 * and sends default accept and connection headers, which caller headers can override. For HTTPS, a
 * lazily built, shared TLS socket factory is used unless the caller passes its own to the third
 * method. Only status 200 yields a body; GET also follows 301 and 302 redirects.
 */
package com.a.a.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
	
	/**
	 * Shared by doGet and the two-argument-header doPost, and built on first use by
	 * getSslSocketFactory.
	 */
	private static SSLSocketFactory sslSocketFactory;
	
	/**
	 * Creates the factory once and reuses it. If creation throws, the field stays null and the
	 * next call tries again.
	 */
	private static SSLSocketFactory getSslSocketFactory() {
		if (sslSocketFactory == null) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// default trust managers: server certificates are verified
				sslContext.init(null, null, new SecureRandom());
				sslSocketFactory = sslContext.getSocketFactory();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return sslSocketFactory;
	}

	/**
	 * Any exception, including the one thrown for an unexpected status, is caught and printed, and
	 * null is returned.
	 */
	public static String doGet(String url, Map<String, String> headers) {
		HttpURLConnection con = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("GET");
			if (con instanceof HttpsURLConnection) {
			    ((HttpsURLConnection) con).setSSLSocketFactory(getSslSocketFactory());
			}
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("connection", "Keep-Alive");
			// Caller headers are applied after the defaults, so a key such as "accept" replaces
			// the default value.
			if (headers != null) {
			    for (String key : headers.keySet()) {
			        con.setRequestProperty(key, headers.get(key));
			    }
			}
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				out = new ByteArrayOutputStream();
				byte[] by = new byte[128];
				int len = -1;

				// The body is copied in 128-byte chunks until read returns -1 at end of stream.
				while ((len = in.read(by)) != -1) {
					out.write(by, 0, len);
				}
				out.flush();
				// ByteArrayOutputStream.toString decodes the bytes with the platform default
				// charset.
				return out.toString();
			} else if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				// A 301 or 302 is followed by calling doGet again on the Location header with the
				// same headers. Each hop opens a new connection, and the current one is
				// disconnected in finally.
				return doGet(con.getHeaderField("Location"), headers);
			} else {
				throw new RuntimeException(" responseCode is not 200 ... ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Streams and the connection are released on every path, including the early returns.
			// Close failures are ignored.
			try {
				if (in != null)
					in.close();
			} catch (IOException ie) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException ie) {
			}
			if (con != null)
				con.disconnect();
		}
		return null;
	}

	/**
	 * Sends content as the request body, encoded with the platform default charset. The body is
	 * written and closed before the status is read. Redirects are not followed, so only 200
	 * returns a body.
	 */
	public static String doPost(String url, String content, Map<String, String> headers) {
		HttpURLConnection con = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			if (con instanceof HttpsURLConnection) {
				((HttpsURLConnection) con).setSSLSocketFactory(getSslSocketFactory());
			}
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("connection", "Keep-Alive");
			if (headers != null) {
				for (String key : headers.keySet()) {
					con.setRequestProperty(key, headers.get(key));
				}
			}
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.write(content.getBytes());
			dos.flush();
			dos.close();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				out = new ByteArrayOutputStream();
				byte[] by = new byte[128];
				int len = -1;

				while ((len = in.read(by)) != -1) {
					out.write(by, 0, len);
				}
				out.flush();
				return out.toString();
			} else {
				throw new RuntimeException(" responseCode is not 200 ... ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ie) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException ie) {
			}
			if (con != null)
				con.disconnect();
		}
		return null;
	}
	
	/**
	 * Same as the other doPost, except that HTTPS connections use the caller's socket factory
	 * instead of the shared one.
	 */
	public static String doPost(String url, String content, Map<String, String> headers,
			SSLSocketFactory sslSocketFactory) {
		HttpURLConnection con = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			if (con instanceof HttpsURLConnection) {
				((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
			}
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("connection", "Keep-Alive");
			if (headers != null) {
				for (String key : headers.keySet()) {
					con.setRequestProperty(key, headers.get(key));
				}
			}
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.write(content.getBytes());
			dos.flush();
			dos.close();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				out = new ByteArrayOutputStream();
				byte[] by = new byte[128];
				int len = -1;

				while ((len = in.read(by)) != -1) {
					out.write(by, 0, len);
				}
				out.flush();
				return out.toString();
			} else {
				throw new RuntimeException(" responseCode is not 200 ... ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ie) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException ie) {
			}
			if (con != null)
				con.disconnect();
		}
		return null;
	}
}
