/*
 * Glide module that swaps Glide's GlideUrl-to-InputStream loader for the OkHttp-backed loader in
 * this package.
 */
package com.video.family.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.callevik.util.Logger;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // do nothing
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Logger.d("register glide");
        // replace drops the loaders already registered for this model and data pair, so every
        // GlideUrl load goes through OkHttp with a client built here.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.Factory(OkHttpClientFactory.create()));
    }
}
