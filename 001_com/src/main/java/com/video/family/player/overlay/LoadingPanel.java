/*
 * Overlay pinned to the player's top-right while a stream loads. It shows the current channel's
 * name and number, spins a level-driven icon, and prints a traffic rate refreshed every half
 * second. Between onAttach and onDetach it listens on EventBus for channel changes and for Wrapper
 * codes 1008 and 1009, which show and hide it; any playback event from the host also hides it.
 * show() starts the spinner and the sampling loop, and hide() stops both.
 */
package com.video.family.player.overlay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.arch.AutoFitHelper;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevik.i111111l.animation.ViewAnimator;
import com.video.family.R;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.Wrapper;
import com.video.family.video.playback.PlaybackEvent;
import com.video.family.video.panel.PlayerHost;
import com.video.family.video.panel.PlayerPanel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoadingPanel extends PlayerPanel {

    private Handler handler;
    private long lastTrafficKb;

    private LiveChannel channel;

    private View loadingLayout;
    private ImageView loadingIcon;
    private TextView nameText;
    private TextView vidText;
    private TextView speedText;

    private Animator spinAnimator;

    public LoadingPanel(PlayerHost host) {
        super(host);
        // new Handler() binds to the constructing thread's Looper, and the sampling Runnable
        // updates speedText on that thread.
        handler = new Handler();
        panelView = LayoutInflater.from(context)
                .inflate(R.layout.ly_loading, host.getRoot(), false);
        bindViews(context);
        // Width wraps the content; the height of 80 and the top and right margins of 30 each pass
        // through AutoFitHelper.scaleDimensionAlt, and Gravity.RIGHT pins the panel to the right
        // edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AutoFitHelper.scaleDimensionAlt(context, 80));
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = AutoFitHelper.scaleDimensionAlt(context, 30);
        lp.rightMargin = AutoFitHelper.scaleDimensionAlt(context, 30);
        container.addView(panelView, lp);
    }

    private void bindViews(Context context) {
        loadingLayout = panelView.findViewById(R.id.loading_layout);
        loadingIcon = panelView.findViewById(R.id.loading);
        nameText = panelView.findViewById(R.id.channel_name);
        vidText = panelView.findViewById(R.id.channel_vid);
        speedText = panelView.findViewById(R.id.speed);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Must be paired with the unregister in onDetach, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event) {
        super.onPlaybackEvent(event);
        // Hides on every playback event, whatever its kind.
        hide();
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        this.channel = channel;
        nameText.setText(this.channel.title);
        // Index 0 falls back to the channel code; any other index is shown as a number, e.g. index
        // 12 displays "12".
        vidText.setText(this.channel.index == 0 ? this.channel.code :
                String.valueOf(this.channel.index));
    }

    @Subscribe
    public void onEvent(Wrapper wrapper) {
        // Codes other than 1008 and 1009 are ignored.
        switch (wrapper.code) {
            case 1008:
                show();
                break;
            case 1009:
                hide();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        panelView.setVisibility(View.VISIBLE);
        startLoading();
    }

    @Override
    public void hide() {
        super.hide();
        // The loop is stopped before the view goes GONE, so the sampler does not keep posting for
        // a hidden panel.
        stopLoading();
        panelView.setVisibility(View.GONE);
    }

    private void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Cancelling the previous loop lets show() be called repeatedly without stacking spin
        // animators.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        // One loop lasts 1500 ms, and each animated fraction is mapped to a drawable level from 0
        // to 10000, e.g. 0.25 becomes level 2500; the cast requires the animated value to be a
        // Float.
        spinAnimator = ViewAnimator.animateLoop(1000 + 500, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                loadingIcon.getDrawable().setLevel((int) (percent * 10000));
            }
        });

        // sample total traffic every 500 ms; doubling the delta gives KB per second
        lastTrafficKb = readTrafficKb();
        // Clears any sampler left from an earlier show(), so only one chain of 500 ms posts
        // exists.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long trafficKb = readTrafficKb();
                // For example, readings of 1000 KB and then 1250 KB half a second later give (1250
                // - 1000) * 2 = 500, displayed as "500KB/S".
                long speedKb = (trafficKb - lastTrafficKb) * 2;
                lastTrafficKb = trafficKb;
                speedText.setText(speedKb + "KB/S");
                // The Runnable reposts itself; only removeCallbacksAndMessages, in stopLoading or
                // the next startLoading, ends the chain.
                handler.postDelayed(this, 500);
            }
        }, 500);
    }

    private void stopLoading() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        // Only the spinner layout becomes INVISIBLE here; hide() then hides the whole panel.
        loadingLayout.setVisibility(View.INVISIBLE);
        handler.removeCallbacksAndMessages(null);
    }

    private long readTrafficKb() {
        // Adds bytes received and sent by the whole device, not just this app, and truncates the
        // sum to whole KB with integer division.
        return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
    }
}
