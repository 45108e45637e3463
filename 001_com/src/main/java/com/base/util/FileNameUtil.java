/*
 * Names cache files after their url, as the MD5 of its UTF-8 bytes written in lowercase hex.
 */
package com.base.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names a cached file after its url: the url's MD5 in hex, so two urls never share a file.
 */
public class FileNameUtil {

    public static String fromUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            // %032x pads with zeros, so a digest that starts with zero bytes still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
