package com.jalmeren.hisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's ad view. No ad server is behind it: start reports on the main thread
 * that no ad is available, so the screens that host it go on without an ad.
 */
public class HiAdView extends FrameLayout {

    public interface Listener {
        void onAdsLoaded(HiAdView view);

        void onAdsStarted(HiAdView view);

        void onAdsError(HiAdView view, String message);

        void onAdsCompleted(HiAdView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public HiAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(int slot, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsError(HiAdView.this, "no ad");
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
