/*
 * Loads a Glide image URL over OkHttp. loadData copies the URL and headers into a request,
 * enqueues it, and reports either a stream or a failure to Glide's callback. The response body and
 * the stream are kept in fields so that cleanup can close them once Glide has used the data.
 */
package com.video.family.glide;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl model;
    /**
     * Assigned on OkHttp's callback thread in onResponse and read later in cleanup.
     */
    private ResponseBody body;
    private InputStream stream;

    public OkHttpFetcher(OkHttpClient client, GlideUrl model) {
        this.client = client;
        this.model = model;
    }

    @Override
    public void loadData(final Priority priority,
            final DataCallback<? super InputStream> callback) {
        Request.Builder request = new Request.Builder().url(model.toStringUrl());
        for (Map.Entry<String, String> entry : model.getHeaders().entrySet()) {
            String key = entry.getKey();
            if ("User-Agent".equals(key)) {
                // The User-Agent value is percent-encoded, e.g. a space becomes %20, because
                // OkHttp rejects non-ASCII header values.
                request.addHeader(key, Uri.encode(entry.getValue()));
            } else {
                request.addHeader(key, entry.getValue());
            }
        }
        Request req = request.build();
        // Callbacks run on OkHttp's dispatcher thread, not the caller's.
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                body = response.body();
                if (response.isSuccessful()) {
                    // The declared length is -1 when the server gives none;
                    // ContentLengthInputStream uses it to check how many bytes were read.
                    long contentLength = body.contentLength();
                    stream = ContentLengthInputStream.obtain(body.byteStream(), contentLength);
                    callback.onDataReady(stream);
                } else {
                    // Non-2xx responses fail with the status text and code; the body is still
                    // stored, so cleanup closes it.
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // The stream is closed before the body, and both are null-checked because cleanup can run
        // when no response arrived.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (body != null) {
            body.close();
        }
    }

    @Override
    public void cancel() {
        // do nothing
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the bytes came from the network, which affects how it caches them.
        return DataSource.REMOTE;
    }
}
