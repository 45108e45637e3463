/*
 * Channel info bar at the bottom centre of the player, showing the channel number, name, and
 * current and next programme from the channel's EPG data. A Wrapper with code 1007 supplies the
 * channel and an optional boolean loading flag, then shows the bar and starts a five-second
 * auto-hide. While the bar is visible, channel changes and EPG events for the same channel object
 * redraw it and restart that timer, and BACK hides it. EventBus subscriptions exist only between
 * onAttach and onDetach.
 */
package com.video.family.player.overlay;

import android.arch.TextView;
import android.arch.AutoFitHelper;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.callevik.util.CollectionUtils;
import com.callevik.util.Logger;
import com.video.family.R;
import com.video.family.entity.greendao.EpgReminder;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.Event;
import com.video.family.event.Wrapper;
import com.video.family.video.panel.PlayerHost;
import com.video.family.video.panel.PlayerPanel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviPanel extends PlayerPanel {

    /**
     * Used only for hideRunnable, and every restart clears all pending callbacks before posting
     * again.
     */
    private Handler handler;

    private TextView vidText;
    private TextView nameText;
    private TextView currentEpgText;
    private TextView nextEpgText;

    /**
     * Must be set before show() runs, because updateContent reads its fields directly.
     */
    private LiveChannel channel;
    /**
     * When true, EPG lines with no data show the fetching placeholder instead of the unknown one.
     */
    private boolean loadingEpg;

    public NaviPanel(PlayerHost host) {
        super(host);
        handler = new Handler();
        panelView = LayoutInflater.from(context)
                .inflate(R.layout.ly_navi, host.getRoot(), false);
        bindViews(context);
        // 800 wide through scaleDimension and 130 tall through scaleDimensionAlt, centred
        // horizontally with a bottom margin of 50 through scaleDimensionAlt.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                AutoFitHelper.scaleDimension(context, 800),
                AutoFitHelper.scaleDimensionAlt(context, 130));
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = AutoFitHelper.scaleDimensionAlt(context, 50);
        container.addView(panelView, lp);
    }

    private void bindViews(Context context) {
        vidText = panelView.findViewById(R.id.channel_vid);
        nameText = panelView.findViewById(R.id.channel_name);
        currentEpgText = panelView.findViewById(R.id.navi_cur);
        nextEpgText = panelView.findViewById(R.id.navi_next);
        
        // Both EPG lines are marquee-ellipsized and marked selected once here; later updates
        // change only their text.
        currentEpgText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nextEpgText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        currentEpgText.setSelected(true);
        nextEpgText.setSelected(true);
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

    @Subscribe
    public void onEvent(Wrapper wrapper) {
        switch (wrapper.code) {
            case 1007:
                channel = (LiveChannel) wrapper.value;
                loadingEpg = false;
                // The tag is optional; when present it must be a Boolean, or the cast fails.
                if (wrapper.tag != null) {
                    loadingEpg = (boolean) wrapper.tag;
                }
                show();
                // Dropping pending callbacks before posting restarts the 5000 ms countdown, so a
                // second 1007 inside the window keeps the bar up for another full five seconds.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(hideRunnable, 5000);
                break;
        }
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        // Channel changes while the bar is hidden are ignored; they only refresh a bar that is
        // already visible.
        if (isShowing()) {
            this.channel = channel;
            // The placeholder fills only the EPG lines the channel has no data for; e.g. with
            // currentEpg set but an empty epgList, the current line shows the programme name and
            // the next line shows the placeholder.
            updateContent(channel, "正在获取...");
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(hideRunnable, 5000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEpg(Event<LiveChannel, EpgReminder> event) {
        // EventBus matches on the raw Event class, so any Event arrives here; the instanceof check
        // filters out payloads that are not channels.
        if (event.getPayload() instanceof LiveChannel) {
            LiveChannel channel = (LiveChannel) event.getPayload();
            // This compares references, so only the exact object last supplied by 1007 or
            // onChannelChange triggers a redraw, not an equal copy.
            if (channel == this.channel) {
                // Going through onChannelChange means a redraw also requires the bar to be
                // showing, and it restarts the auto-hide timer.
                onChannelChange(channel);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        panelView.setVisibility(View.VISIBLE);
        updateContent(channel, loadingEpg ? "正在获取..." : "未知");
    }


    private void updateContent(LiveChannel channel, String text) {
        Logger.debug("updateContent:",text);
        nameText.setText(channel.title);
        vidText.setText(channel.index == 0 ? channel.code :
                String.valueOf(channel.index));
        if (channel.currentEpg != null) {
            currentEpgText.setText(String.format(context.getString(R.string.cur_epg), channel.currentEpg.name));
        } else {
            currentEpgText.setText(String.format(context.getString(R.string.cur_epg), text));
        }
        if (!CollectionUtils.isEmpty(channel.epgList) && channel.currentEpg != null) {
            // indexOf compares with equals; with the current programme at index 2 of 5 the next
            // line shows entry 3, while at index 4 the check 5 < 5 fails and the placeholder is
            // used.
            int epgIndex = channel.epgList.indexOf(channel.currentEpg);
            if (epgIndex + 1 < channel.epgList.size()) {
                nextEpgText.setText(String.format(
                        context.getString(R.string.next_epg), channel.epgList.get(epgIndex + 1).name));
            } else {
                nextEpgText.setText(String.format(context.getString(R.string.next_epg), text));
            }
        } else {
            nextEpgText.setText(String.format(context.getString(R.string.next_epg), text));
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    public void hide() {
        super.hide();
        panelView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Key-up events are not consumed, so only the down event acts.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // BACK always returns true here, which consumes the key even if the bar was
                // already hidden.
                hide();
                return true;
        }
        return false;
    }
}
