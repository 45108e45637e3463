/*
 * Robolectric shadow for SurfaceView that gives each view one holder with a real Surface. On
 * attach it tells every callback registered so far that the surface was created; a callback added
 * after attach is never called.
 */
package com.video.family;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's SurfaceView as a device's window system makes it: the surface exists once the view
 * is attached, and its holder's callbacks hear so. Robolectric's own has no surface.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static class Holder extends FakeSurfaceHolder {
        /**
         * Backed by a SurfaceTexture, so getSurface always returns a non-null Surface.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
