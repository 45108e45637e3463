/*
 * Static URL rewriters. Each one replaces decoded substrings with decoded replacements using
 * String.replace, which replaces every literal occurrence without regular expressions. Most of
 * them skip any URL that already contains a decoded marker string. ChangeUrlIpStrategy depends on
 * PlayerConfig.thirdIpStrategy, and checkUrl depends on the needChange flag set through
 * setNeedChange. A null input is returned as null by every method.
 */
package com.player.sdk.common;

import android.text.TextUtils;

import app.config.XorCipher;

import java.util.List;

public final class UrlRewriter {
	/**
	 * Starts as true, so checkUrl rewrites until setNeedChange(false) is called. The flag is
	 * shared by all callers.
	 */
	private static boolean needChange = true;

	// Rewrites parts of the url only while the THIRD_NC ip strategy is active.
	public static String ChangeUrlIpStrategy(String url) {
		// Empty or null URLs and the NORMAL strategy return the input unchanged. A strategy other
		// than THIRD_NC also changes nothing.
		if (!TextUtils.isEmpty(url) && PlayerConfig.thirdIpStrategy != IpStrategy.NORMAL) {
			if (PlayerConfig.thirdIpStrategy == IpStrategy.THIRD_NC) {
				// The five replacements run in order, so each later contains check sees the result
				// of the earlier replacements.
				if (url.contains(XorCipher.xorDecode(
						new byte[]{}, ""))) {
					url = url.replace(XorCipher.xorDecode(
							new byte[]{}, ""),
							XorCipher.xorDecode(
							new byte[]{}, ""));
				}
				if (url.contains(XorCipher.xorDecode(
						new byte[]{}, ""))) {
					url = url.replace(XorCipher.xorDecode(
							new byte[]{}, ""),
							XorCipher.xorDecode(
							new byte[]{}, ""));
				}
				if (url.contains(XorCipher.xorDecode(
						new byte[]{}, ""))) {
					url = url.replace(XorCipher.xorDecode(
							new byte[]{}, ""),
							XorCipher.xorDecode(
							new byte[]{}, ""));
				}
				if (url.contains(XorCipher.xorDecode(
						new byte[]{}, ""))) {
					url = url.replace(XorCipher.xorDecode(
							new byte[]{}, ""),
							XorCipher.xorDecode(
							new byte[]{}, ""));
				}
				if (url.contains(XorCipher.xorDecode(
						new byte[]{}, ""))) {
					url = url.replace(XorCipher.xorDecode(
							new byte[]{}, ""),
							XorCipher.xorDecode(new byte[]{}, ""));
				}
			}
		}

		return url;
	}

	public static String ChangeUrl_ott_ppttv(String url) {
		// When the decoded marker is already in the URL, the replacement is skipped and the URL is
		// returned as it is.
		if (url != null && !url.contains(XorCipher.xorDecode(new byte[]{}, "")))
			url = url.replace(
					XorCipher.xorDecode(new byte[]{}, ""),
					XorCipher.xorDecode(new byte[]{},
					""));
		return url;
	}

	public static String ChangeUrl_zalnera(String url) {
		if (url != null && !url.contains(XorCipher.xorDecode(new byte[]{}, ""))) {
			url = url.replace(
					XorCipher.xorDecode(new byte[]{}, ""),
					XorCipher.xorDecode(new byte[]{},
					""));
		}
		return url;
	}

	public static String ChangeUrl_zalnera_cn(String url) {
		if (url != null && !url.contains(XorCipher.xorDecode(new byte[]{}, ""))) {
			url = url.replace(
					XorCipher.xorDecode(new byte[]{}, ""),
					XorCipher.xorDecode(new byte[]{},
					""));
		}
		return url;
	}

	public static String ChangeUrl_pptv(String url) {
		if (url != null && !url.contains(XorCipher.xorDecode(new byte[]{}, ""))) {
			url = url.replace(
					XorCipher.xorDecode(new byte[]{}, ""),
					XorCipher.xorDecode(new byte[]{},
					""));
		}
		return url;
	}

	public static String ChangeUrl_synacast(String url) {
		if (url != null && !url.contains(XorCipher.xorDecode(new byte[]{}, ""))) {
			url = url.replace(
					XorCipher.xorDecode(new byte[]{}, ""),
					XorCipher.xorDecode(new byte[]{},
					""));
		}

		return url;
	}

	public static List<String> ChangeUrls_pptv(List<String> urls) {
		if (urls != null) {
			// Each element is replaced in place. The caller's list is therefore changed and the
			// same instance is returned, so the list must support set.
			for (int i = 0; i < urls.size(); i++) {
				urls.set(i, urls.get(i).replace(
						XorCipher.xorDecode(new byte[]{}, ""), XorCipher
								.xorDecode(new byte[]{},
										"")));
			}
		}

		return urls;
	}

	public static String checkUrl(String url) {
		// Rewrites only when the URL is non-null, lacks the marker, and needChange is true.
		if (url != null && !url.contains(XorCipher.xorDecode(new byte[]{}, "")) && needChange) {
			// The four replacements are chained, so each one works on the output of the one
			// before.
			url = url
					.replace(
							XorCipher.xorDecode(new byte[]{}, ""),
							XorCipher.xorDecode(new byte[]{},
									""))
					.replace(
							XorCipher.xorDecode(new byte[]{}, ""),
							XorCipher.xorDecode(new byte[]{},
									""))
					.replace(
							XorCipher.xorDecode(new byte[]{}, ""),
							XorCipher.xorDecode(new byte[]{},
									""))
					.replace(
							XorCipher.xorDecode(new byte[]{}, ""),
							XorCipher.xorDecode(
							new byte[]{}, ""));
		}
		return url;
	}

	public static void setNeedChange(boolean needChange) {
		UrlRewriter.needChange = needChange;
	}
}
