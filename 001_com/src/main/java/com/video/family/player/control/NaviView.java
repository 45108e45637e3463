/*
 * Shows a timed channel banner at the bottom centre of the player with the channel number, name,
 * and current and next programme lines. MessageEvent 1007 supplies the channel and opens it;
 * channel changes and EPG results redraw it only while it is showing. Each refresh restarts a
 * 5-second auto-hide on the handler, and Back hides it at once.
 */
package com.video.family.player.control;

import android.arch.TextView;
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
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.event.MessageEvent;
import com.video.family.event.Grouped;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.arch.AutoFitHelper;

public class NaviView extends BaseController {

    private TextView naviCurrent, naviNext;
    private TextView channelName, channelVid;
    private LiveChannel currentChannel;
    /**
     * Chooses the placeholder shown when no programme is known: the fetching text when the 1007
     * event's extra is true, the unknown text when it is false or absent.
     */
    private boolean loadingEpg;
    /**
     * Only hideRunnable is posted here, so clearing all callbacks is how a pending hide is
     * cancelled.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            NaviView.this.hide();
        }
    };

    public NaviView(ControllerHost host) {
        super(host);
        // Inflated unattached and added with a scaled 800 by 130 size, 50 above the bottom edge.
        rootView = LayoutInflater.from(context).inflate(R.layout.ly_navi, host.getRoot(), false);
        initViews(context);
        FrameLayout.LayoutParams naviParams = new FrameLayout.LayoutParams(
                AutoFitHelper.scaleDimension(context, 800), AutoFitHelper.scaleDimensionAlt(context, 130));
        naviParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        naviParams.bottomMargin = AutoFitHelper.scaleDimensionAlt(context, 50);
        this.host.addView(rootView, naviParams);
    }

    private void initViews(Context context) {
        channelVid = rootView.findViewById(R.id.channel_vid);
        channelName = rootView.findViewById(R.id.channel_name);
        naviCurrent = rootView.findViewById(R.id.navi_cur);
        naviNext = rootView.findViewById(R.id.navi_next);

        naviCurrent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        naviNext.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Marquee scrolling runs only on selected text views, so both lines are selected once at
        // setup.
        naviCurrent.setSelected(true);
        naviNext.setSelected(true);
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
    public void onEvent(MessageEvent event) {
        switch (event.code) {
            case 1007:
                // The data must be a LiveChannel and extra, when present, a Boolean, or the casts
                // throw; the channel stored here is what show draws.
                currentChannel = (LiveChannel) event.data;
                loadingEpg = false;
                if (event.extra != null) loadingEpg = (boolean) event.extra;
                show();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(hideRunnable, 5000);
        }
    }

    @Override
    public void show() {
        super.show();
        rootView.setVisibility(View.VISIBLE);
        updateContent(currentChannel, loadingEpg ? "正在获取..." : "未知");
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        // Only while visible, it redraws the passed channel with the fetching placeholder and
        // restarts the 5-second hide, but leaves currentChannel as it is, so a later show draws
        // the 1007 channel again.
        if (isShowing()) {
            updateContent(channel, "正在获取...");
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(hideRunnable, 5000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEpg(Grouped<LiveChannel, PlaybackEntity> event) {
        // The instanceof test also rejects a null key, and the identity comparison means only the
        // exact object from the last 1007 event causes a redraw.
        if (event.getKey() instanceof LiveChannel) {
            LiveChannel channel = event.getKey();
            if (channel == currentChannel) onChannelChange(channel);
        }
    }

    /**
     * The current line uses the parent's name when set, else the placeholder; the next line finds
     * parent in children and shows the following entry. Example: children A, B, C with parent B
     * give C, parent C gives the placeholder, and a parent absent from children gives index -1 and
     * so shows A.
     */
    private void updateContent(LiveChannel channel, String epgOrigin) {
        Logger.i("updateContent:", epgOrigin);
        channelName.setText(channel.name);
        channelVid.setText(channel.rank == 0 ? channel.code : String.valueOf(channel.rank));

        if (channel.parent != null) {
            naviCurrent.setText(String.format(context.getString(R.string.cur_epg), channel.parent.name));
        } else {
            naviCurrent.setText(String.format(context.getString(R.string.cur_epg), epgOrigin));
        }
        if (CollectionUtils.isEmpty(channel.children) || channel.parent == null) {
            naviNext.setText(String.format(context.getString(R.string.next_epg), epgOrigin));
        } else {
            int index = channel.children.indexOf(channel.parent);
            if (index + 1 < channel.children.size()) {
                naviNext.setText(String.format(context.getString(R.string.next_epg), channel.children.get(index + 1).name));
            } else {
                naviNext.setText(String.format(context.getString(R.string.next_epg), epgOrigin));
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        rootView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Only Back on key down is consumed; every other key returns false.
                case KeyEvent.KEYCODE_BACK:
                    hide();
                    handled = true;
            }
        }
        return handled;
    }
}
