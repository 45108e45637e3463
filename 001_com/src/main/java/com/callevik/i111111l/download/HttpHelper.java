/*
 * Runs blocking GET, POST and file downloads through one OkHttpClient held by a process-wide
 * instance. The text calls go through call(), which returns the body only for a 2xx response.
 * Downloads stream into a .part file and rename it onto the destination. execute() blocks, so
 * every method must run off the main thread, and callers can detect failure only as null or false.
 */
package com.callevik.i111111l.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import com.video.family.glide.OkHttpClientFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for background threads, on one shared OkHttp client. Every call catches its
 * own failures: a failed request gives null, a failed download false.
 */
public class HttpHelper {
    /**
     * Created eagerly at class load, so the client from OkHttpClientFactory is built once and
     * shared by every caller.
     */
    private static final HttpHelper instance = new HttpHelper();

    private final OkHttpClient client = OkHttpClientFactory.create();

    public static HttpHelper getInstance() {
        return instance;
    }

    public String get(String url) {
        try {
            return call(new Request.Builder().url(url).build());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String post(String url, RequestBody body) {
        return postWithHeaders(url, body, null);
    }

    /**
     * Each map entry becomes a request header; an entry with a blank name is passed over.
     */
    public String postWithHeaders(String url, RequestBody body, Map<String, String> headers) {
        try {
            Request.Builder builder = new Request.Builder().url(url).post(body);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Blank names and null values are dropped here rather than handed to header(),
                    // which would reject them and fail the whole request.
                    if (header.getKey() != null && !header.getKey().trim().isEmpty() && header.getValue() != null) {
                        builder.header(header.getKey(), header.getValue());
                    }
                }
            }
            return call(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the body to dest; a failed download leaves no file behind.
     */
    public boolean download(String url, File dest) {
        // Writing to a sibling .part file keeps a half-written body from appearing under dest.
        File part = new File(dest.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Copies in 8 KB chunks, so a large file never sits whole in memory.
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Runs after both streams are closed, so the file is complete when it takes the name
            // dest.
            return part.renameTo(dest);
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
            return false;
        }
    }

    /**
     * Downloads before returning, then tells the listener if the file was written.
     */
    public void download(String url, File dest, DownloadListenerAdapter listener) {
        // The listener runs on the calling thread after the blocking download returns; when the
        // download fails it is not called.
        if (download(url, dest) && listener != null) {
            listener.onSuccess(dest);
        }
    }

    private String call(Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            // string() reads the whole body into memory. The try-with-resources closes the
            // response in every case, so the connection is released even for a non-2xx status.
            return response.isSuccessful() ? response.body().string() : null;
        }
    }
}
