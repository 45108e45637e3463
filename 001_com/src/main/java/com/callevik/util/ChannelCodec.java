/*
 * Parses decimal text into a long or int; null, blank, out-of-range or non-numeric input all give
 * 0.
 */
package com.callevik.util;

/**
 * Lenient number parsing for values read from servers and channel rows: 0 when the text is not a
 * number.
 */
public class ChannelCodec {

    public static long parseLong(String text) {
        try {
            // trim() allows spaces around the number, e.g. " 42 " gives 42.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
