/*
 * Turns raw touch gestures and remote-control keys on the live player into actions: switching the
 * named child controllers of the group, posting channel-step and mode events on the EventBus, and
 * adjusting window brightness or music volume. A press and its later moves and release share
 * downX/downY, the dragging and long-press flags and the start levels captured when a drag begins,
 * so the DOWN, MOVE and UP branches of onTouchEvent depend on arriving in that order. EventBus
 * supplies the play mode and current channel, which decide whether sideways input opens the seek
 * bar or the time-shift view. It is registered for events from onAttach until onDetach.
 */
package com.video.family.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.callevik.util.Logger;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.event.MessageEvent;
import com.video.family.db.ChannelDbManager;
import com.video.family.util.PrefsHelper;
import com.video.family.player.control.PlayMode;
import com.video.family.video.controller.ControllerGroup;
import com.video.family.video.controller.ControllerHost;
import com.video.family.video.player.MediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.arch.AutoFitHelper;

public class LiveController extends ControllerGroup {

    /**
     * Created on the constructing thread, it runs both delayed long-press runnables, and
     * removeCallbacks cancels them on release or early movement.
     */
    private Handler handler = new Handler();
    private AudioManager audioManager;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; later MOVE and UP events measure
     * displacement from here, and downX alone picks the screen third or half that decides the
     * action.
     */
    float downX, downY;
    private LiveChannel currentChannel;
    /**
     * Set once a move passes the scaled 100 threshold on either axis and reset on each
     * ACTION_DOWN; while true the release is read as a swipe instead of a tap.
     */
    private boolean isDragging = false;
    private boolean isLongPressed = false;
    /**
     * Fires after the system long-press timeout unless a release or a move beyond the scaled 10
     * threshold cancels it; the flag it sets makes the following release do nothing further, since
     * the menu is already open.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressed = true;
            switchController("menu");
        }
    };
    /**
     * Starts as LIVE and is replaced only by MessageEvent 1016; any other mode sends sideways
     * input to the seek bar and makes Back post a return to LIVE.
     */
    private PlayMode playMode = PlayMode.LIVE;
    /**
     * Set by showChannelListRunnable when it posts 2002, so the matching Enter release does not
     * also open the program list.
     */
    private boolean keyLongPressHandled = false;

    /**
     * Runs after the long-press timeout of a held center or Enter key; it posts 2002 only when the
     * showHideChannel preference is off and the database reports hidden channels, otherwise the
     * key release still opens the program list.
     */
    private Runnable showChannelListRunnable = new Runnable() {
        @Override
        public void run() {
            if (!PrefsHelper.getBoolean(context, "showHideChannel") && ChannelDbManager.getInstance(context).hasHiddenChannels) {
                EventBus.getDefault().post(new MessageEvent<>(2002, null));
                keyLongPressHandled = true;
            }
        }
    };
    /**
     * Brightness and volume when the drag started; each MOVE sets an absolute level from these
     * plus the total offset, not an increment on the last value.
     */
    private float startBrightness;
    private int startVolume;
    /**
     * Filled once together with audioManager on the first drag and reused after that.
     */
    private int maxVolume;

    public LiveController(ControllerHost host) {
        super(host);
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
    }

    /**
     * Before delegating to the group, menu calls hideAll with loading, while program, seekbar and
     * ts first hide the navi controller.
     */
    @Override
    public void switchController(String type) {
        if ("menu".equals(type)) hideAll("loading");
        if ("program".equals(type) || "seekbar".equals(type) || "ts".equals(type)) {
            hideController("navi");
        }
        super.switchController(type);
    }

    /**
     * Only code 1016 is used here; its data must be a PlayMode or the cast throws.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.code) {
            case 1016:
                playMode = (PlayMode) event.data;
                break;
        }
    }

    /**
     * Keeps the channel that isSeekable inspects; until one arrives it is null and isSeekable
     * returns false.
     */
    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        this.currentChannel = channel;
    }

    /**
     * An active child that accepts the event through onGenericMotionEvent receives it and nothing
     * below runs. Otherwise ACTION_DOWN arms the long press, ACTION_MOVE adjusts brightness or
     * volume, and ACTION_UP resolves a tap, long press or swipe; other actions go to the group.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (currentController != null && currentController.onGenericMotionEvent(event)) {
            handled = currentController.onTouchEvent(event);
        } else {
            Logger.d("Player.LiveControllerManager", "dispatchTouchEvent:" + event);
            Context context = host.getRoot().getContext();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                isLongPressed = false;
                isDragging = false;
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(longPressRunnable);
                if (isDragging || isLongPressed) {
                    if (isDragging) {
                        // The flag is true when vertical displacement is larger than horizontal,
                        // so the !horizontal branch takes sideways swipes, equal displacement
                        // included. Example: dx 300 and dy 40 give false and open seekbar or ts.
                        boolean horizontal = Math.abs(event.getRawX() - downX) < Math.abs(event.getRawY() - downY);
                        //横向
                        if (!horizontal) {
                            if (playMode == PlayMode.PLAY_BACK || isSeekable(currentChannel))
                                switchController("seekbar");
                            else switchController("ts");
                        } else {
                            // Vertical swipes change channel only when they started in the middle
                            // third of the width and moved more than 20 raw pixels; the left and
                            // right thirds are used for brightness and volume during the move.
                            if (downX > host.getRoot().getWidth() / 3
                                    && downX < host.getRoot().getWidth() * 2 / 3) {
                                //换台
                                if (event.getRawY() - downY > 20) {
                                    channelDown();
                                } else if (event.getRawY() - downY < -20) {
                                    channelUp();
                                }
                            }
                        }
                    }

                    handled = true;
                } else if (downX < host.getRoot().getWidth() / 2) {
                    switchController("program");
                } else {
                    switchController("menu");
                }
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Jitter within the scaled 10 threshold keeps the long press alive; anything more
                // cancels it.
                if (Math.abs(event.getRawX() - downX) > AutoFitHelper.scaleDimension(context, 10) || Math.abs(event.getRawY() - downY) > AutoFitHelper.scaleDimension(context, 10)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                // Crossing the scaled 100 threshold starts a drag: the AudioManager and max volume
                // are fetched on first use, the current volume and brightness are saved as the
                // base, and this event is consumed without changing anything.
                if (!isDragging && (Math.abs(event.getRawX() - downX) > AutoFitHelper.scaleDimension(context, 100) ||
                        Math.abs(event.getRawY() - downY) > AutoFitHelper.scaleDimension(context, 100))) {
                    isDragging = true;
                    if(audioManager == null) {
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    startBrightness = getBrightness(this.context);
                    return true;
                }

                float distance = Math.abs(event.getRawY() - downY);
                if (distance > AutoFitHelper.scaleDimension(context, 100)) {
                    // d is the vertical travel beyond the threshold, positive when the finger is
                    // above its start and negative below. Example with a scaled threshold of 100:
                    // moving up 640 gives d 540, moving down 640 gives d -540.
                    float d = event.getRawY() < downY ?
                            distance - AutoFitHelper.scaleDimension(context, 100) : AutoFitHelper.scaleDimension(context, 100) - distance;
                    if (downX < host.getRoot().getWidth() / 3) {
                        // The full root height maps to a brightness change of 1. Example: start
                        // 0.3, d 540 and height 1080 give 0.8; the result is clamped to 0..1 and
                        // applied only when the inherited context is an Activity.
                        float brightness = startBrightness + d / host.getRoot().getHeight();
                        if (brightness < 0) brightness = 0;
                        else if (brightness > 1) brightness = 1;
                        if (this.context instanceof Activity) {
                            setWindowBrightness((Activity) this.context, brightness);
                        }
                    } else if (downX > host.getRoot().getWidth() * 2 / 3) {
                        // The full root height maps to the whole volume range, truncated by the
                        // int cast. Example: start 5, d 540, height 1080 and max 15 give 5 + 7.5,
                        // set as 12.
                        int volume = (int) (startVolume + d / host.getRoot().getHeight() * maxVolume);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                    }
                }
                handled = super.onTouchEvent(event);
            } else {
                handled = super.onTouchEvent(event);
            }
        }
        return handled;
    }

    /**
     * When the active child accepts the event through its onKeyUp check, its onKeyDown handles it.
     * Otherwise key downs change channels, open seek, program or menu views, or leave a non-live
     * mode, and only a center or Enter release is acted on.
     */
    @Override
    public boolean onKeyDown(KeyEvent event) {
        boolean handled = false;
        if (currentController != null && currentController.onKeyUp(event)) {
            Logger.d("Player.LiveControllerManager", "onInterceptKeyEvent:" + event);
            handled = currentController.onKeyDown(event);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    channelUp();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    channelDown();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (playMode == PlayMode.PLAY_BACK || isSeekable(currentChannel))
                        switchController("seekbar");
                    else switchController("ts");
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Only the first down of a hold arms the timer, so key repeats do not
                    // reschedule it.
                    if (event.getRepeatCount() == 0) {
                        keyLongPressHandled = false;
                        handler.postDelayed(showChannelListRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    switchController("menu");
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // In LIVE mode Back stays unhandled and is returned as false; elsewhere it
                    // posts 1006 asking for LIVE.
                    if (playMode != PlayMode.LIVE) {
                        EventBus.getDefault().post(new MessageEvent<>(1006, PlayMode.LIVE));
                        handled = true;
                    }
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // If the runnable already posted 2002 the release does nothing here and
                    // returns false; otherwise the pending runnable is cancelled and the press
                    // counts as a short one.
                    if (!keyLongPressHandled) {
                        handler.removeCallbacks(showChannelListRunnable);
                        switchController("program");
                        handled = true;
                    }
                    break;
            }
        }
        return handled;
    }

    /**
     * Posts a bare Integer event, 1002 normally and 1001 when set_reverse is on, and channelUp
     * posts the opposite, so the preference swaps the two directions. The navi controller is
     * hidden afterwards unless set_navi is on.
     */
    private void channelDown() {
        EventBus.getDefault().post(PrefsHelper.getBoolean(context, "set_reverse") ?
                1001 : 1002);
        if (!PrefsHelper.getBoolean(context, "set_navi"))
            hideController("navi");
    }

    private void channelUp() {
        EventBus.getDefault().post(PrefsHelper.getBoolean(context, "set_reverse") ?
                1002 : 1001);
        if (!PrefsHelper.getBoolean(context, "set_navi"))
            hideController("navi");
    }

    // true: horizontal seeking goes to the seekbar, otherwise to time shift
    private boolean isSeekable(LiveChannel channel) {
        // Precedence groups this as level 2, or level 0 with no aliases and a positive host
        // duration; both need a non-null channel and LIVE mode, so playback mode never yields
        // true.
        return channel != null && playMode == PlayMode.LIVE && (channel.level == 2 ||
                channel.level == 0 && (channel.aliases == null ||
                        channel.aliases.length == 0) && host.getDuration() > 0);
    }

    /**
     * 获取窗口亮度
     *
     */
    public float getBrightness(Context context) {
        // -1 equals BRIGHTNESS_OVERRIDE_NONE, so a context that is not an Activity, or a window
        // with no override, falls back to the system setting divided by 255.
        float brightness = -1.0f;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes(); // 获取窗口对象的参数
            brightness = lp.screenBrightness; // 获取屏幕亮度参数
        }
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) { // 若是没有 调整亮度
            brightness = getSystemBrightness(context.getContentResolver()) / 255.0f;
        }
        return brightness;
    }

    /**
     * 获取系统亮度
     */
    public int getSystemBrightness(ContentResolver contentResolver) {
        // Returns 255, which getBrightness turns into 1.0, when the setting is missing.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 设置窗口亮度
     *
     */
    public void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness; // 屏幕亮度值范围从 0（黑暗）到 1（明亮）。
        // The new brightness takes effect only once the params are written back to the window.
        window.setAttributes(lp);
    }
}
