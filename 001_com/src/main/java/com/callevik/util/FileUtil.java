/*
 * Reads, writes and copies files and assets as UTF-8 text or raw bytes, all through one private 8
 * KB copy loop. readAll and copy do the work, while the public methods open the streams, catch
 * IOException and close what they opened through close(), which swallows its own failures.
 * writeFileTo is the only method that lets IOException out, so a failure on the target stream
 * reaches its caller. getFilePath joins the cache directory with FileNameUtil's url digest.
 */
package com.callevik.util;

import android.content.Context;

import com.base.util.FileNameUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Failures are logged and give an empty or false result rather than an exception.
 */
public class FileUtil {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static void makeAccessible(File file) {
        // The false owner-only argument grants each permission to all users, not just to the app.
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
    }

    /**
     * The text of a file, "" when it is missing or unreadable.
     */
    public static String readFile(File file) {
        if (!exists(file)) {
            return "";
        }
        try {
            // readAll closes the FileInputStream itself, so no stream stays open on success or
            // failure.
            return new String(readAll(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeFile(String text, File file) {
        write(text, file, false);
    }

    public static void appendText(String text, File file) {
        write(text, file, true);
    }

    /**
     * append false truncates the file first and true adds to its end; FileOutputStream creates a
     * missing file but not its parent directory.
     */
    private static void write(String text, File file, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The text of an asset, "" when it is missing.
     */
    public static String readAsset(Context context, String name) {
        try {
            return new String(readAll(context.getAssets().open(name)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies an asset to a path; false when either side fails.
     */
    public static boolean copyFile(Context context, String assetName, String destPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // An existing destination file is overwritten.
            out = new FileOutputStream(destPath);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even when opening the asset or copying fails; close() skips
            // null.
            close(in);
            close(out);
        }
    }

    /**
     * Copies a file into a stream. A missing or unreadable file is passed over, so one file
     * does not end the whole write.
     */
    public static void writeFileTo(File file, OutputStream out) throws IOException {
        if (!exists(file) || !file.canRead()) {
            return;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            close(in);
        }
    }

    /**
     * Where a picture or file of a url is kept: cacheDir + dir + a name made from the url.
     */
    public static String getFilePath(Context context, String dir, String url) {
        // Plain string joining: dir must begin and end with a separator, e.g. "/img/" gives
        // <cacheDir>/img/<md5 of url>.
        return context.getCacheDir() + dir + FileNameUtil.fromUrl(url);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            close(in);
        }
        // Taken after the input is closed; the in-memory stream needs no closing.
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
