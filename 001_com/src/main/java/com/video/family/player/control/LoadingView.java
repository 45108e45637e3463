/*
 * Shows a loading badge in the top-right corner of the player with the current channel's name and
 * number, a looping spinner and a network-speed readout. MessageEvent 1008 shows it, while 1009
 * and every player state change hide it, and LiveChannel events refresh the labels. show starts
 * the animator and a 500 ms sampling loop on the shared handler, and hide cancels both.
 */
package com.video.family.player.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import com.video.family.event.MessageEvent;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;
import com.video.family.video.player.MediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.arch.AutoFitHelper;

public class LoadingView extends BaseController {

    private ImageView loadingImage;
    private TextView channelName, channelVid;
    private View loadingLayout;
    private LiveChannel currentChannel;
    private Animator loadingAnimator;
    private TextView speedText;
    private Handler handler = new Handler();
    /**
     * Received plus sent kilobytes for the whole device at the previous sample; the speed is the
     * difference to the next sample.
     */
    private long lastTraffic;

    public LoadingView(ControllerHost host) {
        super(host);
        // Inflated unattached so the constructor can add it itself, with a scaled height of 80 and
        // margins of 30 at the top right.
        rootView = LayoutInflater.from(context).inflate(R.layout.ly_loading, host.getRoot(), false);
        initViews(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AutoFitHelper.scaleDimensionAlt(context, 80));
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = AutoFitHelper.scaleDimensionAlt(context, 30);
        layoutParams.rightMargin = AutoFitHelper.scaleDimensionAlt(context, 30);
        this.host.addView(rootView, layoutParams);
    }

    private void initViews(Context context) {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        loadingImage = rootView.findViewById(R.id.loading);
        channelName = rootView.findViewById(R.id.channel_name);
        channelVid = rootView.findViewById(R.id.channel_vid);
        speedText = rootView.findViewById(R.id.speed);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPlayerStateChanged(MediaPlayer player) {
        super.onPlayerStateChanged(player);
        hide();
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        // The channel must be non-null; a rank of 0 makes the label show the channel code instead
        // of the rank.
        currentChannel = channel;
        channelName.setText(this.currentChannel.name);
        channelVid.setText(this.currentChannel.rank == 0 ? this.currentChannel.code : String.valueOf(this.currentChannel.rank));
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.code == 1008)
            show();
        else if (event.code == 1009)
            hide();
    }

    @Override
    public void show() {
        super.show();
        rootView.setVisibility(View.VISIBLE);
        startLoading();
    }

    @Override
    public void hide() {
        super.hide();
        stopLoading();
        rootView.setVisibility(View.GONE);
    }

    @Override
    public boolean canHide() {
        return false;
    }

    private void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Cancelling the previous animator first keeps repeated show calls from stacking loops.
        if (loadingAnimator != null) loadingAnimator.cancel();
        loadingAnimator = ViewAnimator.animateLoop(1500, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Drawable levels run from 0 to 10000, so the animated fraction is scaled by 10000
                // to step the spinner image.
                loadingImage.getDrawable().setLevel((int) (fraction * 10000));
            }
        });

        lastTraffic = getTrafficKb();
        // Clearing the handler drops any earlier sampling loop, so only one runs at a time; the
        // first reading appears after 500 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long newTraffic = getTrafficKb();
                // Samples are 500 ms apart, so the delta is doubled to get a per-second rate.
                // Example: readings of 1200 KB then 1500 KB give 300 KB, shown as 600KB/S.
                long speed = (newTraffic - lastTraffic) * (1000 / 500);
                lastTraffic = newTraffic;
                speedText.setText(speed + "KB/S");
                // Reposting itself keeps the loop going until stopLoading or the next startLoading
                // clears the handler.
                handler.postDelayed(this, 500);
            }
        }, 500);
    }

    private void stopLoading() {
        if (loadingAnimator != null) loadingAnimator.cancel();
        // Only the spinner layout goes invisible here; hide then sets the whole root view to GONE.
        loadingLayout.setVisibility(View.INVISIBLE);
        handler.removeCallbacksAndMessages(null);
    }

    private long getTrafficKb() {
        return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
    }
}
