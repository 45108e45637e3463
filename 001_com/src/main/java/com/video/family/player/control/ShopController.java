/*
 * Shows a full-size image overlay above the player, but only for channels whose level is 3.
 * Between attach and detach the controller listens on the default EventBus. A LiveChannel post
 * records the current channel, and later MessageEvents either resize the overlay or decide whether
 * to load that channel's image. The view is added to the host once, in the constructor, and after
 * that only its visibility changes.
 */
package com.video.family.player.control;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.video.family.R;
import com.video.family.banner.BannerManager;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.MessageEvent;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopController extends BaseController {
    /**
     * Latest channel posted on the bus; while it is still null, event 1035 always hides the
     * overlay.
     */
    private LiveChannel channel;

    public ShopController(ControllerHost host) {
        super(host);
        rootView = LayoutInflater.from(context).inflate(R.layout.ly_shop, host.getRoot(), false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Adding the view here keeps it in the host for the controller's whole life, so show and
        // hide only need to switch visibility.
        host.addView(rootView, params);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Register and unregister must stay paired with attach and detach, because EventBus throws
        // if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        this.channel = channel;

    }

    @Subscribe
    public void onEvent(MessageEvent event) {

        // 1034 carries new layout params; 1035 asks to show the channel's image
        if (1034 == event.code) {
            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) event.data;
            // The cast relies on the root having FrameLayout params, as the constructor sets. Only
            // width and height are copied, so the centre gravity survives a resize.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            lp.width = params.width;
            lp.height = params.height;
            rootView.setLayoutParams(lp);
        } else if (1035 == event.code) {
            // Any channel level other than 3 hides the overlay, and so does a missing channel.
            if (channel != null && channel.level == 3) {
                show();
                rootView.setVisibility(View.VISIBLE);
                // The layout root must be an ImageView for this cast. The channel's shop image is
                // used as the image source.
                Glide.with(context).load(channel.shopMask).apply(BannerManager.getInstance().imageOptions).into((ImageView) rootView);
            } else {
                hide();
            }
        }
    }

    @Override
    public boolean canHide() {
        return false;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        rootView.setVisibility(View.GONE);
    }

}
