/*
 * Turns touch gestures and remote-control keys on the live player into commands, channel-change
 * events, and brightness or volume changes, on top of BaseVideoController. Touch and key input go
 * first to inputHandler when it accepts the event. Otherwise dispatchTouchEvent and
 * onInterceptKeyEvent decode the input and call onCommand, channelUp or channelDown. Between
 * onStart and onStop it listens on EventBus for the stream type and the current channel, and both
 * feed isTimeShiftAvailable, which picks between the ts and seekbar commands. Long presses use
 * delayed Runnables on one shared Handler, and later input events cancel them.
 */
package com.video.family.player;

import android.app.Activity;
import android.arch.AutoFitHelper;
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
import com.video.family.event.Wrapper;
import com.video.family.player.overlay.StreamType;
import com.video.family.index.PlayerState;
import com.video.family.util.PrefsHelper;
import com.video.family.video.controller.BaseVideoController;
import com.video.family.video.controller.PlayerHost;
import com.video.family.video.model.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveControllerManager extends BaseVideoController {
    /**
     * Runs both long-press timers on the thread that created the controller; calling
     * removeCallbacks on this Handler is what cancels a pending long press.
     */
    private Handler handler = new Handler();

    /**
     * Last channel posted on EventBus; it stays null until the first post, and while it is null
     * isTimeShiftAvailable returns false.
     */
    private LiveChannel currentChannel;
    private AudioManager audioManager;
    /**
     * Slide baselines: maxVolume is read once on the first slide, while savedVolume and
     * startBrightness are re-read at the start of every slide, so each drag adjusts relative to
     * the values at that moment.
     */
    private int maxVolume;
    private int savedVolume;
    private float startBrightness;
    public LiveControllerManager(PlayerHost host) {
        super(host);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the subscriber methods below receive posts only
        // while the controller is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStateChanged(PlaybackEvent event) {
        super.onStateChanged(event);
    }

    @Override
    public void onCommand(String command) {
        // menu shows the loading status, and the three navigation commands show the navi overlay,
        // before the base class handles the same command string.
        if ("menu".equals(command)) {
            showStatus("loading");
        } else if ("program".equals(command) || "seekbar".equals(command) || "ts".equals(command)) {
            showOverlay("navi");
        }
        super.onCommand(command);
    }

    /**
     * Changed only by event code 1016; it starts as LIVE, so BACK is not consumed and the
     * time-shift check can succeed until another mode is posted.
     */
    private StreamType playMode = StreamType.LIVE;

    @Subscribe
    public void onEvent(Wrapper event) {
        switch (event.code) {
            case 1016:
                // The cast throws ClassCastException if a code 1016 post carries a value that is
                // not a StreamType.
                playMode = (StreamType) event.value;
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onChannelChange(LiveChannel channel) {
        this.currentChannel = channel;
    }

    private boolean isSliding = false;
    private boolean isLongPressed = false;
    // 声明一个Runnable对象
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before onCommand so that the later ACTION_UP treats the press as used and opens
            // neither tap command.
            isLongPressed = true;
            onCommand("menu");
        }
    };
    /**
     * Raw screen coordinates of the last ACTION_DOWN; every later travel threshold and the left,
     * middle and right zones are measured from them.
     */
    float downX;
    float downY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When inputHandler accepts the event it takes over completely, and none of the gesture
        // state below is touched.
        if (inputHandler != null && inputHandler.accepts(event)) {
            return inputHandler.handle(event);
        }
        Logger.debug("Player.LiveControllerManager", "dispatchTouchEvent:" + event);
        Context context = host.getRoot().getContext();
        // A down event resets both flags and schedules the long press, so each gesture starts as a
        // possible tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY =  event.getRawY();
            isLongPressed = false;
            isSliding = false;
            handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 如果长按定时器还未执行，取消它
            handler.removeCallbacks(longPressRunnable);
            // A tap is an up event with no slide and no fired long press; the left half of the
            // root opens the program list and the right half opens the menu.
            if (!isSliding && !isLongPressed) {
                //  屏幕左半边呼出频道列表，右半边呼出设置菜单
                if (downX < (host.getRoot().getWidth()/2)) {
                    onCommand("program");
                } else {
                    onCommand("menu");
                }
            } else if (isSliding) {
                // Counts as vertical when total vertical travel exceeds horizontal travel; a
                // diagonal with equal travel counts as horizontal.
                boolean vertical = Math.abs(event.getRawX() - downX) < Math.abs(event.getRawY() - downY);
                if (!vertical) {
                    // Sends ts when not in playback mode and time-shift is unavailable, and
                    // seekbar otherwise; DPAD_LEFT and DPAD_RIGHT use the same rule.
                    if (playMode != StreamType.PLAY_BACK && !isTimeShiftAvailable(currentChannel)) {
                        onCommand("ts");
                    } else {
                        onCommand("seekbar");
                    }
                } else if (downX > host.getRoot().getWidth()/3 && downX < (host.getRoot().getWidth() * 2/3)) {
                    if (event.getRawY() - downY > 20) {
                        channelDown();
                    } else if (event.getRawY() - downY < -20) {
                        channelUp();
                    }
                }
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // 滑动
            // Movement past 10 scaled pixels on either axis cancels the long press, so slight
            // jitter still counts as a press.
            if (Math.abs(event.getRawX() - downX) > AutoFitHelper.scaleDimension(context, 10)
            || Math.abs(event.getRawY() - downY) > AutoFitHelper.scaleDimension(context, 10) ) {
                // 如果检测到移动，取消长按定时器
                handler.removeCallbacks(longPressRunnable);
            }
            // The first move past 100 scaled pixels marks a slide and captures the baselines, then
            // returns without adjusting. Changes start on the next move, when diff is still near
            // zero, so the value does not jump.
            if (!isSliding && (Math.abs(event.getRawX() - downX) > AutoFitHelper.scaleDimension(context, 100)
                    || Math.abs(event.getRawY() - downY) >  AutoFitHelper.scaleDimension(context, 100))) {
                isSliding = true;
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startBrightness = getBrightness(this.hostContext);
                return true;
            }

            float offsetY = Math.abs(event.getRawY() - downY);
            // diff is the vertical travel beyond the 100-pixel dead zone and is positive when the
            // finger is above the down point; with a 100-pixel zone, moving up 300 gives diff 200
            // and moving down 300 gives -200.
            if (offsetY > AutoFitHelper.scaleDimension(context, 100)) {
                float diff = 0;
                if (event.getRawY() < downY) {
                    diff = offsetY  - AutoFitHelper.scaleDimension(context, 100);
                } else {
                    diff = AutoFitHelper.scaleDimension(context, 100) - offsetY;
                }

                if (downX < (host.getRoot().getWidth()/3)) { // 左边调亮度
                    // Brightness shifts by diff divided by root height: startBrightness 0.5 with
                    // diff 200 and height 1000 gives 0.7, clamped to 0..1, and it is applied only
                    // when hostContext is an Activity.
                    float cur = startBrightness + diff / host.getRoot().getHeight();
                    if (cur < 0) {
                        cur = 0;
                    } else if (cur > 1) {
                        cur = 1;
                    }

                    if (hostContext instanceof Activity) {
                        setWindowBrightness(((Activity) hostContext), cur);
                    }
                } else if (downX > (host.getRoot().getWidth() * 2/3)) { // 右边调音量
                    // Volume uses the same ratio scaled by maxVolume: savedVolume 5, maxVolume 15,
                    // diff 200 and height 1000 give 8.0; the int cast truncates, so 8.9 would set
                    // 8.
                    float cur = savedVolume + diff / host.getRoot().getHeight() * maxVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) cur, AudioManager.FLAG_SHOW_UI);
                }
            }
        }

        // MOVE events and any other action, such as cancel, also reach the base class.
        return super.dispatchTouchEvent(event);
    }

    private boolean isKeyLongPressed = false;
    // 声明一个Runnable对象
    private Runnable keyLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            // If either check returns early, isKeyLongPressed stays false, so the key release
            // still opens the program list.
            if (PrefsHelper.getBoolean(hostContext, "showHideChannel")) {
                return;
            }
            if (!PlayerState.getInstance(hostContext).active) {
                return;
            }
            // Posts code 2002 with no value and marks the press as handled, so the following
            // ACTION_UP does nothing.
            EventBus.getDefault().post(new Wrapper<>(2002, null));
            isKeyLongPressed = true;
        }
    };

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event) {

        if (inputHandler != null && inputHandler.accepts(event)) {
            Logger.debug("Player.LiveControllerManager", "onInterceptKeyEvent:" + event);
            return inputHandler.handle(event);
        }
        // Unlisted key codes fall out of the switch and return false, leaving them to other
        // handlers.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    channelUp();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    channelDown();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    onCommand("menu");
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Outside LIVE mode, BACK posts code 1006 carrying LIVE and is consumed; in
                    // LIVE mode it is passed on.
                    if (playMode != StreamType.LIVE) {
                        EventBus.getDefault().post(new Wrapper<>(1006, StreamType.LIVE));
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Only the first down event schedules the timer; auto-repeat downs while the
                    // key is held would otherwise post more copies of the runnable.
                    if (event.getRepeatCount() == 0) {
                        isKeyLongPressed = false;
                        handler.postDelayed(keyLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (playMode != StreamType.PLAY_BACK && !isTimeShiftAvailable(currentChannel)) {
                        onCommand("ts");
                    } else {
                        onCommand("seekbar");
                    }
                    return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // A release before the timer fires cancels it and opens the program list;
                    // after a long press the release breaks out and returns false.
                    if (!isKeyLongPressed) {
                        handler.removeCallbacks(keyLongPressRunnable);
                        onCommand("program");
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    private void channelDown() {
        // The set_reverse preference swaps the code each direction posts: down posts 1002 normally
        // and 1001 when reversed. The navi overlay shows unless set_navi is on.
        EventBus.getDefault().post(PrefsHelper.getBoolean(hostContext, "set_reverse") ? 1001 : 1002);
        if (!PrefsHelper.getBoolean(hostContext, "set_navi")) {
            showOverlay("navi");
        }
    }

    private void channelUp() {
        EventBus.getDefault().post(PrefsHelper.getBoolean(hostContext, "set_reverse") ? 1002 : 1001);
        if (!PrefsHelper.getBoolean(hostContext, "set_navi")) {
            showOverlay("navi");
        }
    }

    /**
     * True only in LIVE mode with a known channel whose priority is 2, or whose priority is 0 with
     * no urls while the host reports a positive duration; for example, priority 0 with an empty
     * urls array and duration 0 gives false.
     */
    private boolean isTimeShiftAvailable(LiveChannel currentChannel) {
        if (currentChannel == null || playMode != StreamType.LIVE) {
            return false;
        }

        if ((currentChannel.priority == 2)
                || (currentChannel.priority == 0 && (currentChannel.urls == null || currentChannel.urls.length == 0) && host.getDuration() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前亮度,范围0-1,0最暗
     */
    public float getBrightness(Context context) {
        // Starts at -1 so that a non-Activity context falls through to the system brightness, the
        // same as a window with no override.
        float brightness = -1f;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            brightness = activity.getWindow().getAttributes().screenBrightness;
        }
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {//如果未设置窗口亮度则取系统亮度
            // Maps the system brightness from 0..255 to 0..1; for example, 128 gives about 0.502.
            brightness = getSystemBrightness(context.getContentResolver()) * 1f / 255;
        }
        return brightness;
    }
    public int getSystemBrightness(ContentResolver contentResolver) {
        // Falls back to 255, which is full brightness, when the setting is missing.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 设置窗口亮度,范围0-1
     */
    public void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the window's own override changes; the system brightness setting is left untouched.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
