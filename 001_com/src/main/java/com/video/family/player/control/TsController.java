/*
 * Drives a time-shift seek bar over live playback, whose range is a ten-hour window ending now.
 * Full progress means live, and a lower position means playing further back in the window.
 * Dragging by touch moves the bar, and a tap or the centre key toggles pause. Seek positions are
 * debounced through a Handler and then posted on the default EventBus as play-mode requests, while
 * other bus posts set the channel and the current mode. The same Handler also runs a one-second
 * refresh loop and a ten-second auto-hide, and hide clears every pending message.
 */
package com.video.family.player.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.video.family.R;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.MessageEvent;
import com.video.family.reserve.ReserveScheduler;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;
import com.video.family.video.player.MediaPlayer;
import com.video.family.video.widget.SeekThumbDrawable;
import com.video.family.video.widget.SeekView;
import com.callevik.util.Logger;
import com.callevik.util.PlayerManager;
import android.arch.AutoFitHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TsController extends BaseController implements SeekView.OnSeekChangedListener {
    private final String TAG = "Player.TsController";
    /**
     * Handler message codes: a once-per-second bar refresh, a delayed seek that carries the chosen
     * position in arg1, and the auto-hide.
     */
    private static final int MSG_UPDATE = 1;
    private static final int MSG_SEEK = 2;
    private static final int MSG_HIDE = 3;

    // Length of the time-shift window: 10 hours in milliseconds
    static final int LONGEST_TIME = 36000000;

    private SeekView seekView;
    private SeekThumbDrawable thumbDrawable;
    private TextView titleText;

    private TextView durationText;
    private View pauseButton;

    /**
     * Raw X of the last touch-down; later moves are measured from it to tell a drag from a tap.
     */
    float downX;

    /**
     * Starts as live and changes only through event 1016.
     */
    private PlayMode playMode = PlayMode.LIVE;
    private LiveChannel currentChannel;
    /**
     * Recomputed from the channel on each show. It decides whether touches seek and whether left
     * and right keys are consumed.
     */
    private boolean hasTsStream;

    /**
     * Player-manager time when the pause began, or 0 when not paused; playedPosition treats 0 as
     * not paused.
     */
    private long pauseTime;

    public TsController(ControllerHost host) {
        super(host);
        rootView = LayoutInflater.from(context).inflate(R.layout.ly_ts_controller, host.getRoot(), false);
        initViews(context);
    }

    private void initViews(Context context) {
        seekView = rootView.findViewById(R.id.seekbar);
        titleText = rootView.findViewById(R.id.title);
        durationText = rootView.findViewById(R.id.seek_duration);
        pauseButton = rootView.findViewById(R.id.seek_pause);

        Drawable bg = context.getResources().getDrawable(R.drawable.bg_seekbar);
        Drawable pbg = context.getResources().getDrawable(R.drawable.bg_seekbar_progress);
        seekView.setProgressDrawables(bg, pbg, bg, bg);


        thumbDrawable = new SeekThumbDrawable(context);
        thumbDrawable.setText(ReserveScheduler.formatDuration(0L));
        Drawable drawable = context.getResources().getDrawable(R.drawable.seek_thumb);
        thumbDrawable.setBackground(drawable);
        thumbDrawable.setTextOffset(0, AutoFitHelper.scaleHorizontal(rootView, 28));
        thumbDrawable.setTextColor(Color.BLACK);

        seekView.setThumb(thumbDrawable);
        int offset = thumbDrawable.getIntrinsicWidth() / 2;
        seekView.setThumbOffset(offset);

        Rect rect = new Rect();
        drawable.getPadding(rect);
        int bgHeight = AutoFitHelper.scaleDimensionAlt(context, 18);
        seekView.setThumbOffsetY(rect.bottom - AutoFitHelper.scaleDimensionAlt(context, 28));
        seekView.setProgressMinHeight(bgHeight);

        seekView.setOnSeekChangedListener(this);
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

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * every message below runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    TsController.this.hide();
                    break;
                case MSG_UPDATE:
                    // While shown, the time being played keeps moving; the bar follows each second.
                    if (playMode != PlayMode.LIVE) {
                        seekView.setProgress(playedPosition());
                    }
                    sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                    break;
                case MSG_SEEK:
                    Logger.d(TAG, "MSG_SEEK:" + msg.arg1);
                    // Kept so that playedPosition and the refresh loop start from the chosen
                    // position.
                    seekPosition = msg.arg1;
                    // Event 1006 asks the player to switch play mode
                    if (seekPosition != LONGEST_TIME) {
                        MessageEvent messageEvent = new MessageEvent(1006,PlayMode.TS);
                        // The extra is how far behind live to play, in milliseconds. For example,
                        // position 34,200,000 gives 1,800,000, which is 30 minutes back.
                        messageEvent.extra = LONGEST_TIME - seekPosition;
                        EventBus.getDefault().post(messageEvent);
                    } else if (playMode != PlayMode.LIVE) {
                        EventBus.getDefault().post(new MessageEvent(1006,PlayMode.LIVE));
                    }
                    break;
            }
        }
    };


    @Override
    public void show() {
        super.show();


        if (currentChannel == null) {
            hide();
            return;
        }


        // The view is added lazily on the first show and then stays in the host; hide only
        // collapses it.
        if (rootView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            host.addView(rootView, params);
        }
        rootView.setVisibility(View.VISIBLE);
        seekView.requestFocus();
        seekView.setMax(LONGEST_TIME);

        // A channel with at least one alias counts as having a time-shift stream; null or empty
        // aliases mean none.
        hasTsStream = currentChannel.aliases != null && currentChannel.aliases.length > 0;


        if (playMode == PlayMode.LIVE) {
            if (hasTsStream) {
                durationText.setVisibility(View.INVISIBLE);
                seekView.setProgress(LONGEST_TIME);
                thumbDrawable.setText("直播中");
                thumbDrawable.setVisible(true, false);
            } else {
                // Without a stream the bar rests at zero and the duration text shows the
                // no-time-shift label instead of live.
                seekView.setProgress(0);
                durationText.setVisibility(View.VISIBLE);
                durationText.setText("无时移");
                thumbDrawable.setText("00:00:00");
            }
        } else {
            int p = playedPosition();

            seekView.setProgress(p);
            // The thumb shows the wall-clock time being played: with a current time of 20:00:00
            // and p of 34,200,000, it reads 19:30:00.
            thumbDrawable.setText(timeFormat.format(new Date(PlayerManager.getInstance().getCurrentTime() - (LONGEST_TIME - p))));
        }


        // Removing the pending refresh first keeps only one loop running if show is called while
        // already shown.
        handler.removeMessages(MSG_UPDATE);
        handler.sendEmptyMessage(MSG_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, 1000 * 10);
    }

    /**
     * While paused, the paused frame falls further behind live. For example, with seekPosition
     * 34,200,000 and a pause 60,000 ms ago, the result is 34,140,000, which is 31 minutes back.
     */
    private int playedPosition() {
        int p = 0;
        if (pauseTime == 0) {
            p = seekPosition;
        } else {
            p = (int) (seekPosition - (PlayerManager.getInstance().getCurrentTime() - pauseTime));
        }
        return p;
    }

    @Override
    public void hide() {
        super.hide();
        rootView.setVisibility(View.GONE);
        // Clearing every message stops the refresh loop and the auto-hide, and drops a seek chosen
        // less than 500 ms before hiding.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {

        // Menu and long presses of Enter or centre return false without reaching the base class. A
        // short Enter or centre press falls through to default and goes to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.isLongPress()) {

                    break;
                }
            default:
                return super.onKeyUp(event);
        }
        return false;
    }

    private int seekPosition;
    private boolean seekMoved;

    @Override
    public void onPlayerStateChanged(MediaPlayer player) {
        super.onPlayerStateChanged(player);

        // Any player state change while time-shifting clears the pause marker and icon, without
        // calling host.start.
        if (PlayMode.TS == playMode) {
            pauseTime = 0;
            pauseButton.setVisibility(View.GONE);
        }
    }

    public void showPause() {
        pauseTime = PlayerManager.getInstance().getCurrentTime();
        pauseButton.setVisibility(View.VISIBLE);
        host.pause();
    }

    private void hidePause() {
        pauseTime = 0;
        pauseButton.setVisibility(View.GONE);
        host.start();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.code) {
            // Event 1016 carries the new play mode
            case 1016:
                // The cast assumes the event data is a PlayMode. Every mode change drops pause
                // state, since a pause time from the old mode would skew playedPosition.
                playMode = (PlayMode) event.data;
                pauseButton.setVisibility(View.GONE);
                pauseTime = 0;
                break;
        }
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        currentChannel = channel;
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        boolean isHandled = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any key press restarts the ten-second auto-hide.
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessageDelayed(MSG_HIDE, 1000 * 10);

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    isHandled = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    hide();
                    isHandled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With a stream these keys are reported unhandled; without one they are
                    // swallowed.
                    isHandled = !hasTsStream;
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Only a short, uncancelled release toggles pause, using the icon's visibility
                    // as the paused flag.
                    if (!event.isLongPress() && !event.isCanceled()) {
                        if (pauseButton.getVisibility() == View.VISIBLE) {
                            hidePause();
                        } else {
                            showPause();
                        }
                        isHandled = true;
                    }
                    break;
            }
        }

        return isHandled;
    }


    /**
     * Formats in the device's default time zone, so thumb times follow local clock time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, 1000 * 10);

        // Without a time-shift stream, touches still reset the auto-hide and are consumed, but
        // they do nothing else.
        if (hasTsStream) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                seekMoved = false;
                seekView.handleTouch(event);
            }


            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move within 10 scaled units of the down point counts as jitter and is not
                // passed on. Once past that distance, the gesture counts as a drag.
                if (Math.abs(event.getRawX() - downX) > AutoFitHelper.scaleDimension(context, 10)) {
                    seekView.handleTouch(event);
                    seekMoved = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A touch that never passed the threshold is a tap and toggles pause; a drag
                // passes its release to the bar to finish the seek.
                if (!seekMoved) {
                    if (pauseButton.getVisibility() == View.VISIBLE) {
                        hidePause();
                    } else {
                        showPause();
                    }
                } else {
                    seekView.handleTouch(event);
                }
            }
        }

        return true;
    }

    @Override
    public void onProgressChanged(com.video.family.video.widget.SeekView seekView, int progress, boolean fromUser) {


        // Full progress is the live edge; any other progress shows the wall-clock time that
        // position maps to, as in show.
        if (progress == LONGEST_TIME) {

            thumbDrawable.setText("直播中");
        } else {
            thumbDrawable.setText(timeFormat.format(new Date(PlayerManager.getInstance().getCurrentTime() - (LONGEST_TIME - progress))));
        }


        // While the bar moves, any pending seek is cancelled and the refresh loop stops, so the
        // loop cannot pull the bar back. onSeekComplete or the next show restarts it.
        handler.removeMessages(MSG_SEEK);
        handler.removeMessages(MSG_UPDATE);


        Logger.d(TAG, "onProgressChanged:" + progress);
    }

    @Override
    public void onTrackingChanged(boolean isTracking) {

    }

    @Override
    public void onSeekChanged(com.video.family.video.widget.SeekView seekView, int position, int duration, boolean isTracking) {
        Logger.d(TAG, "onSeekChanged:" + position);
        handler.removeMessages(MSG_SEEK);
        handler.removeMessages(MSG_UPDATE);
        Message msg = handler.obtainMessage(MSG_SEEK);
        msg.arg1 = position;


        // Debounced: each new position cancels the previous message, so only a position held for
        // 500 ms is sent. Changes at 0, 200 and 400 ms produce a single seek at 900 ms.
        handler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        super.onSeekComplete(player);

        // A completed seek clears the pause state and resumes playback before the refresh loop
        // restarts.
        hidePause();

        handler.removeMessages(MSG_UPDATE);
        handler.sendEmptyMessage(MSG_UPDATE);

        Logger.d(TAG, "seek onSeekComplete");
    }
}
