/*
 * Closes each given Closeable in argument order, skipping nulls and swallowing any exception, so
 * one failed close never stops the rest.
 */
package com.jalmeren.hisdk.utils;

import java.io.Closeable;

/**
 * Closes readers and writers, ignoring nulls and failures.
 */
public class FileWriter {

    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
