/*
 * Static logging helper over android.util.Log that is controlled by an on/off switch and a minimum
 * priority. Both values are copied from PlayerConfig once, when this class is initialized, so
 * later changes in PlayerConfig have no effect here; assign the fields of this class instead. The
 * tagged methods (v, i, d, w, e) check both the switch and the priority. The verbose and error
 * methods check only the switch and build their tag from the calling stack frame through getTag.
 */
package com.player.sdk.common;

import android.util.Log;

import app.config.XorCipher;

public final class Logger {
	/**
	 * 日志等级：verbose
	 */
	public static int LOG_LEVEL = PlayerConfig.logLevel;

	/**
	 * Master switch: when false, every method in this class writes nothing.
	 */
	public static boolean logOn = PlayerConfig.logOn;

	/**
	 * 输出verbose级别的日志
	 */
	public static void verbose(String msg) {
		// This method does not check LOG_LEVEL, so verbose output still appears even when
		// LOG_LEVEL is raised above Log.VERBOSE.
		if (logOn) {
			Log.v(getTag(), msg);
		}
	}

	/**
	 * 输出verbose级别的日志
	 */
	public static void v(String tag, String msg) {
		// Android priorities increase from VERBOSE to ERROR. For example, with LOG_LEVEL set to
		// Log.WARN, v, i and d print nothing, while w and e still print.
		if (logOn && Log.VERBOSE >= LOG_LEVEL) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logOn && Log.INFO >= LOG_LEVEL) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (logOn && Log.DEBUG >= LOG_LEVEL) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (logOn && Log.WARN >= LOG_LEVEL) {
			Log.w(tag, msg);
		}

	}

	public static void error(String msg, Throwable e) {
		if (logOn) {
			Log.e(getTag(), msg, e);
		}
	}

	public static void e(String tagName, String content) {
		if (logOn && Log.ERROR >= LOG_LEVEL) {
			Log.e(tagName, content);
		}
	}

	public static void e(String tagName, String content,
			Throwable e) {
		if (logOn && Log.ERROR >= LOG_LEVEL) {
			Log.e(tagName, content, e);
		}
	}

	public static void e(String tagName, String content,
			Exception e) {
		if (logOn && Log.ERROR >= LOG_LEVEL) {
			Log.e(tagName, content, e);
		}
	}

	// Builds a tag from the calling class, method and line number.
	public static String getTag() {
		String tag = "";

		try {
			// Frame 0 is getTag and frame 1 is verbose or error, so frame 2 is the code that
			// called them. If getTag is called directly, the tag names the caller's own caller.
			StackTraceElement e = new Exception().getStackTrace() != null ? new Exception()
					.getStackTrace().length > 2 ? new Exception()
					.getStackTrace()[2]
					: null
					: null;

			if (e != null) {
				String className = e.getClassName();
				// Keeps the text after the last separator. The index > 0 test keeps the whole name
				// when the separator is not found (-1) or is at position 0.
				int index = className.lastIndexOf(XorCipher.xorDecode(
						new byte[]{}, ""));

				if (index > 0) {
					className = className.substring(index + 1);
				}

				// Joins the class name, method name and line number with decoded separators.
				tag = className
						+ XorCipher
								.xorDecode(new byte[]{}, "")
						+ e.getMethodName()
						+ XorCipher.xorDecode(
								new byte[]{}, "")
						+ e.getLineNumber();
			} else {
				tag = XorCipher.xorDecode(
						new byte[]{}, "");
			}
		} catch (Throwable e) {
			// Any failure while reading the stack falls back to the decoded default tag, so a
			// logging call never throws from here.
			e.printStackTrace();
			tag = XorCipher
					.xorDecode(new byte[]{}, "");
		}

		return tag;
	}
}
