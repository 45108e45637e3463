/*
 * Drives a seek-bar overlay for a video player. It inflates a layout holding a SeekView, a title,
 * a duration label and a pause marker, adds it to the host on the first show, and refreshes
 * progress once a second through a Handler. Keys and touches restart a ten-second hide timer and
 * toggle pause. A drag ends in onSeekChanged, which delays the actual seek by half a second so
 * that rapid changes collapse into one. Play mode and the play-back entity arrive as EventBus
 * events with code 1016, received only between onAttach and onDetach. When the selected play-back
 * url contains "*live", positions are measured from the entity's startTime, seeks are posted as
 * event 1006, and MSG_COMPLETE posts event 1030 once endTime is reached.
 */
package com.video.family.player.control;

import android.annotation.SuppressLint;
import android.arch.AutoFitHelper;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callevik.util.Logger;
import com.video.family.R;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.event.MessageEvent;
import com.video.family.reserve.ReserveScheduler;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;
import com.video.family.video.player.MediaPlayer;
import com.video.family.video.widget.SeekThumbDrawable;
import com.video.family.video.widget.SeekView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 进度条控制器
 */
public class SeekBarController extends BaseController implements SeekView.OnSeekChangedListener {

    private static final String TAG = "Player.SeekBarController";

    /**
     * Starts as LIVE; onPlayerStateChanged inspects urls only when this is PLAY_BACK and an entity
     * is set.
     */
    private PlayMode playMode = PlayMode.LIVE;
    private LiveChannel channel;
    /**
     * Set by a 1016 event carrying PLAY_BACK and cleared by any other mode; its start, end and
     * seek times use the same units as host positions.
     */
    private PlaybackEntity playbackEntity;
    private SeekView seekView;
    private TextView titleText;
    private TextView durationText;
    private SeekThumbDrawable thumb;
    private View controlView;
    private View pauseButton;
    /**
     * True once a touch has moved past the scaled threshold; it decides whether ACTION_UP toggles
     * pause or is forwarded to the seek view.
     */
    private boolean dragging;
    /**
     * True when the selected url contains "*live"; it switches the max, progress, seek and end
     * check to window-relative values.
     */
    private boolean isLive = false;

    public SeekBarController(ControllerHost host) {
        super(host);
        // Inflated without attaching; show() adds it to the host the first time.
        controlView = LayoutInflater.from(context).inflate(R.layout.ly_seekbar_controller, host.getRoot(), false);
        initViews(context);
    }

    //view init
    private void initViews(Context context) {
        seekView = controlView.findViewById(R.id.seekbar);
        titleText = controlView.findViewById(R.id.title);
        durationText = controlView.findViewById(R.id.seek_duration);
        pauseButton = controlView.findViewById(R.id.seek_pause);

        Drawable primaryBmp = context.getResources().getDrawable(R.drawable.bg_seekbar);
        Drawable progressBmp = context.getResources().getDrawable(R.drawable.bg_seekbar_progress);
        seekView.setProgressDrawables(primaryBmp, progressBmp, primaryBmp, primaryBmp);

        //set thumb
        thumb = new SeekThumbDrawable(context);
        // The label starts at a formatted zero and later follows onProgressChanged and each
        // MSG_SEEK target.
        thumb.setText(ReserveScheduler.formatDuration(0L));
        Drawable thumbDrawable = context.getResources().getDrawable(R.drawable.seek_thumb);
        thumb.setBackground(thumbDrawable);//set bg
        thumb.setTextOffset(0, AutoFitHelper.scaleHorizontal(controlView, 28));
        thumb.setTextColor(Color.BLACK);
        seekView.setThumb(thumb);
        int thumbWidth = thumb.getIntrinsicWidth();
        //划块下面的锚点
        seekView.setThumbOffset(thumbWidth / 2);
        Rect tempRect = new Rect();
        thumbDrawable.getPadding(tempRect);
        int minThumbHeight = AutoFitHelper.scaleDimensionAlt(context, 18);
        // The offset is the background's bottom padding minus 28 scaled units, e.g. padding 40
        // with 28 scaling to 42 gives -2.
        seekView.setThumbOffsetY(tempRect.bottom - AutoFitHelper.scaleDimensionAlt(context, 28));
        seekView.setProgressMinHeight(minThumbHeight);
        // Routes the bar's callbacks to onProgressChanged and onSeekChanged below.
        seekView.setOnSeekChangedListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The view is added only while it has no parent, so repeated shows just make it visible
        // again.
        if (controlView.getParent() == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            host.addView(controlView, layoutParams);
        }
        // The play-back name wins over the channel name; with neither, the title keeps its
        // previous text.
        if (null != this.playbackEntity) {
            titleText.setText(playbackEntity.name);
        } else if (null != channel) {
            titleText.setText(channel.name);
        }

        controlView.setVisibility(View.VISIBLE);
        seekView.requestFocus();


        // In the live window the max is the window length, e.g. startTime 1000 and endTime 3601000
        // give 3600000; the MSG_PROGRESS sent just below replaces the raw host position with the
        // window-relative one.
        if (isLive) {
            long duration = playbackEntity.endTime - playbackEntity.startTime;
            // The int cast wraps any value above Integer.MAX_VALUE to a negative number.
            seekView.setMax((int) duration);
            seekView.setProgress((int) host.getCurrentPosition());
            seekView.setBufferPercent(host.getBufferPercentage());
            durationText.setText(ReserveScheduler.formatDuration(duration));
        } else {
            long duration = host.getDuration();
            seekView.setMax((int) duration);
            seekView.setProgress((int) host.getCurrentPosition());
            seekView.setBufferPercent(host.getBufferPercentage());
            durationText.setText(ReserveScheduler.formatDuration(duration));
        }

        // Removing before sending keeps a single self-rescheduling progress loop, even across
        // repeated show() calls.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
        // The bar auto-hides after DEFAULT_MSG_DELAY unless a key, touch or new show restarts the
        // timer.
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_MSG_DELAY);
    }

    @Override
    public void hide() {
        super.hide();
        controlView.setVisibility(View.GONE);
        // MSG_COMPLETE is left pending, so the end-of-window check still runs while the bar is
        // hidden.
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(MSG_HIDE);
        handler.removeMessages(MSG_SEEK);
    }

    @Override
    public void onPlayerStateChanged(MediaPlayer player) {
        super.onPlayerStateChanged(player);
        if (PlayMode.PLAY_BACK == playMode && null != playbackEntity) {
            // Any state change of a play-back source clears the pause marker.
            pauseButton.setVisibility(View.GONE);
            String[] playUrls = playbackEntity.urls;
            if (null != playUrls && playUrls.length > 0) {
                // urlIndex picks the current source; a "*live" substring anywhere in it marks a
                // live window.
                isLive = playbackEntity.urls[playbackEntity.urlIndex].contains("*live");
                Logger.d(TAG, "DTIME:" + (playbackEntity.endTime - playbackEntity.seekTime) + "," + isLive);
                // a check pending for the previous source goes, whatever this one is
                handler.removeMessages(MSG_COMPLETE);
                // The first check fires one second after the remaining time, e.g. endTime 5000000
                // and seekTime 4940000 give a 61000 ms delay.
                if (isLive) {
                    handler.sendEmptyMessageDelayed(MSG_COMPLETE,
                            playbackEntity.endTime - playbackEntity.seekTime + 1000L);
                }
            }
        }
    }

    /**
     * The pause marker's visibility is the only record of the paused state; both toggles read it.
     */
    public void showControls() {
        pauseButton.setVisibility(View.VISIBLE);
        host.pause();
    }

    /**
     * Also called by onSeekComplete, so finishing a seek always resumes playback.
     */
    private void hideControls() {
        pauseButton.setVisibility(View.GONE);
        host.start();
    }

    //=======================================================
    //                    Event Process
    //=======================================================

    @Override
    public void onAttach() {
        super.onAttach();
        // Paired with the unregister in onDetach; both subscriber methods receive events only
        // while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        // Used only as a fallback title in show().
        this.channel = channel;
    }

    /**
     * 播放模式切换
     */
    @Subscribe
    public void onEvent(MessageEvent<?> event) {
        // Only code 1016 is handled; other codes are ignored.
        switch (event.code) {

            case 1016:
                if (PlayMode.PLAY_BACK == event.data) {
                    // An extra that is not a PlaybackEntity throws ClassCastException here.
                    this.playbackEntity = (PlaybackEntity) event.extra;
                } else {
                    // Back from a play-back window: its state, title and end-of-window check go.
                    isLive = false;
                    playbackEntity = null;
                    handler.removeMessages(MSG_COMPLETE);
                }
                // Every 1016 event casts its data to PlayMode and hides the pause marker.
                this.playMode = (PlayMode) event.data;
                pauseButton.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        // MENU and long-pressed center or enter skip the base handling and report the key as
        // unhandled; every other key goes to BaseController.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (keyEvent.isLongPress()) {
                    break;
                }
                return super.onKeyUp(keyEvent);

            default:
                return super.onKeyUp(keyEvent);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Any down key restarts the hide timer, even one this method then reports as
            // unhandled.
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_MSG_DELAY);

            switch (keyEvent.getKeyCode()) {

                // BACK hides the bar, and UP and DOWN are swallowed; both report the key as
                // handled, while other down keys return false.
                case KeyEvent.KEYCODE_BACK:
                    hide();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                default:
                    return false;
            }
            return true;
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Only a short, uncancelled center or enter release toggles pause; others fall
                    // through to false.
                    if (!keyEvent.isLongPress() && !keyEvent.isCanceled()) {
                        //切换控制条显隐秀
                        if (pauseButton.getVisibility() == View.VISIBLE) {
                            hideControls();
                        } else {
                            showControls();
                        }
                        return true;
                    }
                    break;
                default:
                    return false;
            }

        }
        return false;
    }

    /**
     * Raw X at ACTION_DOWN, the reference for measuring horizontal travel.
     */
    float touchStartX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, whatever its action, restarts the hide timer.
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_MSG_DELAY);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getRawX();
            dragging = false;
            seekView.handleTouch(event);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float distanceX = event.getRawX() - touchStartX;
            // A move reaches the seek view only while the finger is more than the scaled 10 units
            // from the start X, so a tap never moves the thumb.
            if (Math.abs(distanceX) > AutoFitHelper.scaleDimension(context, 10)) {
                seekView.handleTouch(event);
                dragging = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release without a drag toggles pause; a release after a drag is forwarded to the
            // seek view instead.
            if (!dragging) {
                if (pauseButton.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
            } else {
                seekView.handleTouch(event);
            }
        }
        // Every touch is consumed.
        return true;
    }

    @Override
    public void onProgressChanged(SeekView seekView, int progress, boolean fromUser) {
        thumb.setText(ReserveScheduler.formatDuration(progress));
        // This stops the refresh loop while the user moves the bar, so periodic setProgress calls
        // cannot overwrite the user's position; show() or onSeekComplete restarts the loop.
        handler.removeMessages(MSG_SEEK);
        handler.removeMessages(MSG_PROGRESS);
        Logger.d(TAG, "onProgressChanged:" + progress);
    }

    @Override
    public void onSeekChanged(SeekView seekView, int progress, int secondaryProgress, boolean fromUser) {
        Logger.d(TAG, "onSeekChanged:" + progress);
        // This debounces seeks: changes at 0 ms and 300 ms leave only the second one, which fires
        // at 800 ms.
        handler.removeMessages(MSG_SEEK);
        handler.removeMessages(MSG_PROGRESS);
        Message msg = handler.obtainMessage(MSG_SEEK);
        msg.arg1 = progress;
        handler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onTrackingChanged(boolean inTracking) {

    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        super.onSeekComplete(player);
        // Resumes playback and restarts the progress loop stopped in onProgressChanged.
        hideControls();
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
        Logger.d(TAG, "seek onSeekComplete");
    }

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_SEEK = 2;
    private static final int MSG_HIDE = 3;
    private static final int MSG_COMPLETE = 4;
    /**
     * The hide delay, 10000 ms.
     */
    private static final int DEFAULT_MSG_DELAY = 1000 * 10;

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the controller,
     * and all message handling shares that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (isLive) {
                        if (seekView.getMax() == 0) {
                            seekView.setMax((int) (playbackEntity.endTime - playbackEntity.startTime));
                        }
                        // The position is window-relative, e.g. startTime 1000, seekTime 601000
                        // and host position 5000 give 605000.
                        seekView.setProgress((int) (host.getCurrentPosition() + playbackEntity.seekTime - playbackEntity.startTime));
                    } else {
                        Logger.d(TAG, "MSG_PROGRESS:" + host.getCurrentPosition());
                        if (seekView.getMax() == 0) {
                            seekView.setMax((int) host.getDuration());
                        }
                        seekView.setProgress((int) host.getCurrentPosition());
                    }
                    seekView.setBufferPercent(host.getBufferPercentage());
                    // Reschedules itself every second until hide, a progress change or a new seek
                    // removes it.
                    sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
                    break;

                case MSG_COMPLETE:
                    // For example, endTime 700000, seekTime 601000 and position 90000 give 9000,
                    // so the next check comes in 10000 ms; at zero or below, event 1030 is posted
                    // and the bar hides.
                    long dTime = playbackEntity.endTime - (host.getCurrentPosition() + playbackEntity.seekTime);
                    Logger.d(TAG, "MSG_COMPLETE dTime:" + dTime);
                    if (dTime > 0) {
                        sendEmptyMessageDelayed(MSG_COMPLETE, (dTime) + 1000L);
                    } else {
                        EventBus.getDefault().post(new MessageEvent<>(1030, null));
                        hide();
                    }
                    break;

                case MSG_SEEK:
                    Logger.d(TAG, "MSG_SEEK:" + msg.arg1);
                    if (isLive) {
                        MessageEvent<PlayMode> event = new MessageEvent<>(1006, PlayMode.PLAY_BACK);
                        // A live seek does not call the host; it stores an absolute seekTime, e.g.
                        // startTime 1000 and arg1 300000 give 301000, and posts the entity with
                        // event 1006.
                        playbackEntity.seekTime = playbackEntity.startTime + msg.arg1;
                        event.extra = playbackEntity;
                        EventBus.getDefault().post(event);
                    } else {
                        host.seekTo(msg.arg1);
                    }
                    // The thumb label shows the seek target.
                    thumb.setText(ReserveScheduler.formatDuration(msg.arg1));
                    break;

                case MSG_HIDE:
                    hide();
                    break;
            }
        }
    };
}
