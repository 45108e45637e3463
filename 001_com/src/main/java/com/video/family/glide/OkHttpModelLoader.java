/*
 * Links Glide's loader registry to OkHttpFetcher. Factory holds one client, and build gives
 * loaders that share it. Each buildLoadData call creates a new fetcher for a single request, keyed
 * by the GlideUrl itself.
 */
package com.video.family.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Accepts every GlideUrl, so Glide never skips this loader for another one.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The GlideUrl serves as the cache key and as the model the fetcher requests.
        return new LoadData<>(model, new OkHttpFetcher(client, model));
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Lazily created client, used only by the no-argument constructor; volatile so the
         * double-checked locking below publishes it correctly.
         */
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        private static OkHttpClient defaultClient() {
            // The first check skips locking once the client exists; the second, inside the lock,
            // stops two threads from each creating a client.
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = OkHttpClientFactory.create();
                    }
                }
            }
            return sharedClient;
        }

        public Factory() {
            this(defaultClient());
        }

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpModelLoader(client);
        }

        @Override
        public void teardown() {
            // do nothing
        }
    }
}
