/*
 * Decodes nested payloads using only the platform Base64 decoder and a local hex parser. Strings
 * are built with the platform default charset, and any layer that does not match yields an empty
 * string instead of an exception.
 */
package com.video.family.util;

import android.util.Base64;

public class PayloadDecoder {

    // Base64 text wrapping a marker-delimited hex string, which in turn holds Base64 of the result;
    // "" for anything else
    public static String decode(String input) {
        // isBlank also treats whitespace-only text and the literal text null as blank.
        if (isBlank(input)) {
            return "";
        }

        try {
            byte[] decoded = Base64.decode(input.getBytes(), Base64.DEFAULT);
            String decodedInput = new String(decoded);
            String front = "yjzb520--++";
            String end = "yjzbjsnb%$#";

            if (decodedInput.startsWith(front) && decodedInput.endsWith(end)) {
                // Takes the text between the start marker and the final end marker.
                String hex = decodedInput.substring(front.length(), decodedInput.lastIndexOf(end));
                decodedInput = new String(hexToBytes(hex));
                // Base64.decode throws IllegalArgumentException on bad input, which the catch
                // turns into "".
                byte[] out = Base64.decode(decodedInput, Base64.DEFAULT);
                return new String(out);
            }
        } catch (IllegalArgumentException e) {
            // a layer that is not valid Base64
            return "";
        }

        return "";
    }

    /**
     * Reads pairs of hex digits in either case; an odd trailing digit is dropped, so "4A6" gives
     * the single byte 0x4A.
     */
    private static byte[] hexToBytes(String input) {
        if (isBlank(input)) {
            return new byte[]{};
        }
        String temp = input.toUpperCase();
        int l = temp.length() / 2;
        char[] hexChars = temp.toCharArray();
        byte[] bytes = new byte[l];
        for (int i = 0; i < l; i++) {
            // The high digit shifted left by 4 is ORed with the low digit, so "4A" gives 4 << 4 |
            // 10 = 74.
            bytes[i] = (byte) ((hexCharToByte(hexChars[i * 2]) << 4) | hexCharToByte(hexChars[i * 2 + 1]));
        }
        return bytes;
    }

    private static byte hexCharToByte(char c) {
        String hexDigital = "0123456789ABCDEF";
        // Characters outside 0-9 and A-F give -1.
        return (byte) hexDigital.indexOf(c);
    }

    private static boolean isBlank(String s) {
        return s == null ? true : s.length() == 0 || s.trim().equals("") || s.trim().equals("null");
    }
}
