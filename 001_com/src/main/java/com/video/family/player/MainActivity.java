/*
 * Hosts a full-screen video player driven by a remote control. onCreate builds the player view,
 * wires a LiveController with named overlay controllers, and registers for EventBus events and
 * connectivity broadcasts. Other components drive the screen by posting MessageEvent codes, which
 * onEvent turns into dialogs or controller switches. This activity itself posts code 1013 after a
 * reconnect or a resume, and 1017 with typed channel digits. The lifecycle callbacks share the
 * wasPaused and newIntentReceived flags so that onResume knows whether to repost, and finish tears
 * down the receiver and player and may end the process.
 */
package com.video.family.player;

import android.widget.effects.ToastView;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.video.view.VideoPlayerView;

import android.arch.taskexecutor.TaskExecutorDelegate;
import com.callevik.util.AppDataCleaner;
import com.callevik.util.Logger;
import com.jalmeren.hisdk.HiSdk;
import com.umeng.analytics.MobclickAgent;
import com.video.family.R;
import com.video.family.base.ApplicationLike;
import com.video.family.base.BaseActivity;
import com.video.family.base.ResultCallback;
import com.video.family.event.ChannelListEvent;
import com.video.family.event.MessageEvent;
import com.video.family.util.AppUtils;
import com.video.family.util.ExitChecker;
import com.video.family.util.PrefsHelper;
import com.video.family.util.ServiceManager;
import com.video.family.util.SourceManager;
import com.video.family.player.control.DiyController;
import com.video.family.player.control.LoadingView;
import com.video.family.player.control.MenuController;
import com.video.family.player.control.NaviView;
import com.video.family.player.control.ProgramPanel;
import com.video.family.player.control.SeekBarController;
import com.video.family.player.control.ShareController;
import com.video.family.player.control.ShopController;
import com.video.family.player.control.TsController;
import com.video.family.player.dialog.MianzeDialog;
import com.video.family.player.dialog.ExitDialog;
import com.video.family.player.dialog.InfoDialog;
import com.video.family.player.dialog.MessageDialog;
import com.video.family.player.dialog.NetworkDialog;
import com.video.family.player.dialog.NoticeDialog;
import com.video.family.player.dialog.ShareDialog;
import com.video.family.player.dialog.ShopDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Set only when onPause releases an existing player; onResume reads it and then clears it
     * together with newIntentReceived.
     */
    private boolean wasPaused = false;
    /**
     * Set in onNewIntent, which runs before onResume when the activity is reused, and cleared at
     * the end of every onResume.
     */
    private boolean newIntentReceived = false;

    private MessageDialog messageDialog;
    private NetworkDialog netErrorDialog;
    private MianzeDialog disclaimerDialog;
    private InfoDialog infoDialog;
    private NoticeDialog noticeDialog;
    private ShopDialog shopDialog;
    private VideoPlayerView videoView;
    private ExitDialog exitDialog;

    private ConnectivityReceiver networkReceiver;

    private LiveController liveController;

    /**
     * Bound to the main looper at construction. It carries the disclaimer timeout and the
     * digit-entry commit, and all its callbacks are cleared on a confirmed exit.
     */
    private Handler handler = new Handler();

    private ProgramPanel programPanel;

    /**
     * 输入频道号
     */
    private TextView channelNoText;
    /**
     * Inflated into the player view by initPanels; events 1041 and 1042 show or hide it.
     */
    private View clockView;


    /**
     * Tracks disconnects across broadcasts, so only a change from disconnected to connected
     * triggers the reconnect handling. A connected broadcast that arrives before any disconnect
     * does nothing beyond logging.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Belongs to this receiver instance; the log lines print its value before it is updated.
         */
        private boolean wasDisconnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network means there is none at all. Each disconnected broadcast
                // shows the 3000 ms toast again.
                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    Logger.log("net", "disconnect:" + wasDisconnected);
                    wasDisconnected = true;
                    ToastView.makeText(context, getResources().getString(R.string.net_disconnect), 3000).show();
                } else {
                    Logger.log("net", "connect:" + wasDisconnected);
                    if (wasDisconnected) {
                        //网络断开后又重连,重新播放
                        ToastView.makeText(context, getResources().getString(R.string.net_connect), 1000).show();
                        // Posted on the default bus, so every registered subscriber of
                        // MessageEvent receives it, not only this activity.
                        EventBus.getDefault().post(new MessageEvent<>(1013, null));
                        wasDisconnected = false;
                        // The dialog raised by onNetError is closed once connectivity returns.
                        if (netErrorDialog != null && netErrorDialog.isShowing()) {
                            netErrorDialog.dismiss();
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers any pending sticky ChannelListEvent to onNetError at once, before
        // the layout and panels exist. onNetError uses only its own dialog, not the views built
        // below.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        MobclickAgent.onEvent(this, "main_create", AppUtils.addDeviceInfo(this, null));
        Logger.log("channel:"+ AppUtils.getChannel(this));
        // Must run before the intent extras below are read, because they are applied to
        // programPanel, which initPanels creates.
        initPanels();

        channelNoText = findViewById(R.id.channel_no);
        networkReceiver = new ConnectivityReceiver();
        // Unregistered in finish when the activity ends itself, otherwise in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // hasExtra guards both reads, so the MIN_VALUE defaults apply only if the extra is stored
        // with another type.
        if (getIntent().hasExtra("type")) {
            programPanel.setType(getIntent().getIntExtra("type", Integer.MIN_VALUE));
        }
        if (getIntent().hasExtra("channel")) {
            programPanel.setChannel(getIntent().getIntExtra("channel", Integer.MIN_VALUE));
        }
        ServiceManager.getInstance().init(this);
        // The process ends here when the flag is false, even though the receiver and EventBus
        // registration are already in place.
        if (!ApplicationLike.HAS_LAUNCHER) {
            System.exit(0);
        }
        if ("ceshiyuan".equals(AppUtils.getChannel(this))) {
            SourceManager.getInstance().addSource(this, "测试源");
        }

        // The flag is written before the dialog shows, so it appears only on the first launch,
        // even if the app is killed while it is up.
        if (!PrefsHelper.getBoolean(this, "has_show_mianze")) {
            PrefsHelper.putBoolean(this, "has_show_mianze", true);
            final MianzeDialog disclaimer = new MianzeDialog(this);
            disclaimer.show();
            // Auto-dismisses after 15000 ms. Any Throwable from dismissing is caught and printed,
            // so a late run cannot crash the app.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (disclaimer.isShowing()) {
                            disclaimer.dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 15000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Logs getIntent(), which still holds the launching intent and not the new one, because
        // setIntent is not called.
        Logger.log("onNewIntent:" + programPanel + "," + getIntent().hasExtra("channel"));
        // Only an intent that switches the channel or URL replaces the replay on resume.
        newIntentReceived = intent.hasExtra("channel") || intent.hasExtra("url");
        // Null only before initPanels has run. When both extras are present, channel takes
        // precedence over url.
        if (programPanel != null) {
            if (intent.hasExtra("channel")) {
                programPanel.switchChannel(intent.getIntExtra("channel", Integer.MIN_VALUE));
            } else if (intent.hasExtra("url")) {
                programPanel.playUrl(intent.getStringExtra("url"));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // wasPaused is set only when a player exists, so the resume repost depends on it as well.
        if (videoView != null) {
            wasPaused = true;
            videoView.setVisibility(View.GONE);
            videoView.pause();
            // The player is released, not just paused, so playback has to restart through the 1013
            // event on resume.
            videoView.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            // Example: pausing and then returning normally leaves wasPaused true and
            // newIntentReceived false, so 1013 is posted. A new intent carrying a channel has
            // already switched in onNewIntent, so nothing is reposted.
            if (wasPaused && !newIntentReceived) {
                EventBus.getDefault().post(new MessageEvent<>(1013, null));
            }
        }
        // Cleared unconditionally, so a later resume without a pause does not repost.
        wasPaused = false;
        newIntentReceived = false;
    }

    /**
     * The names given here are the keys that hideController and switchController use elsewhere.
     * programPanel is kept in a field so that intent extras can reach it, and the clock layout is
     * inflated as a child of the player view.
     */
    private void initPanels() {
        videoView = findViewById(R.id.video);
        liveController = new LiveController(videoView);
        liveController.addController(new ShopController(videoView), "shop");
        programPanel = new ProgramPanel(videoView);
        LayoutInflater.from(this).inflate(R.layout.ly_clock, videoView, true);
        clockView = findViewById(R.id.clock);
        liveController.addController(new LoadingView(videoView), "loading");
        liveController.addController(programPanel, "program");
        liveController.addController(new MenuController(videoView), "menu");
        liveController.addController(new SeekBarController(videoView), "seekbar");
        liveController.addController(new TsController(videoView), "ts");
        liveController.addController(new NaviView(videoView), "navi");
        liveController.addController(new ShareController(videoView), "share");
        liveController.addController(new DiyController(videoView), "diy");
    }

    /**
     * Runs on the main thread and dispatches on event.code; codes not listed are ignored. The
     * shop, message, notice, info and disclaimer dialogs are each created once and reused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageEvent event) {
        if (event.code == 1011) {
            // Created with the data of the first 1011 event; later events reuse the dialog and
            // their data is not passed on.
            if (shopDialog == null) {
                shopDialog = new ShopDialog(MainActivity.this, (ServiceManager.ChannelInfo) event.data);
            }
            shopDialog.show();
        } else if (event.code == 1004) {
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this, (String) event.data);
            }
            // Set again after construction so that every later 1004 updates the text.
            messageDialog.setMessage((String) event.data);
            messageDialog.show();
        } else if (event.code == 1014) {
            if (noticeDialog == null) {
                noticeDialog = new NoticeDialog(this);
            }
            noticeDialog.showNotice((String) event.data);
        } else if (event.code == 1029) {
            // A new confirmation dialog is built on every 1029 event.
            final ShareDialog dialog = new ShareDialog.Builder()
                    .setTitle("清空所有数据并重启应用")
                    .setConfirmText("确定").setCancelText("取消").build(this);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clearing and restarting run on a background thread. The relaunch intent with
                    // CLEAR_TASK is started before the process exits.
                    TaskExecutorDelegate.getInstance().executeOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            AppDataCleaner.clearAll(MainActivity.this);
                            File file = new File(Environment.getExternalStorageDirectory(), "myTV");
                            AppDataCleaner.clearDir(file.getAbsolutePath());
                            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            MobclickAgent.onKillProcess(MainActivity.this);
                            System.exit(0);
                        }
                    });
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (event.code == 1019) {
            // The program panel is hidden before the share overlay is switched in; 1021 does the
            // same for the diy overlay.
            liveController.hideController("program");
            liveController.switchController("share");
        } else if (event.code == 1021) {
            liveController.hideController("program");
            liveController.switchController("diy");
        } else if (event.code == 1028) {
            // Not cancelable, so the confirm button, which ends the process, is the only way out.
            new ShareDialog.Builder()
                    .setTitle("内测时间已结束，感谢您的参与")
                    .setConfirmText("确定").setCancelable(false).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onKillProcess(MainActivity.this);
                    System.exit(0);
                }
            }).build(this).show();
        } else if (event.code == 2000) {
            // Releases the player without hiding it or setting wasPaused.
            Logger.log("test", "release for launcher");
            if (videoView != null) {
                videoView.release();
            }
        } else if (event.code == 1031) {
            if (infoDialog == null) {
                infoDialog = new InfoDialog(MainActivity.this);
            }
            infoDialog.setContent((String) event.data);
            infoDialog.show();
        } else if (event.code == 1041) {
            clockView.setVisibility(View.VISIBLE);
        } else if (event.code == 1042) {
            clockView.setVisibility(View.GONE);
        } else if (event.code == 2003) {
            // The menu is hidden first so the disclaimer is not shown over it.
            liveController.hideController("menu");
            if (disclaimerDialog == null) {
                disclaimerDialog = new MianzeDialog(MainActivity.this);
            }
            disclaimerDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetError(ChannelListEvent event) {
        // Taken once, so a later start of this screen does not show it again.
        EventBus.getDefault().removeStickyEvent(event);
        // The dialog is reused. A null or empty event.message gives the generic text; otherwise
        // the detail is appended after a line break.
        if (netErrorDialog == null) {
            netErrorDialog = new NetworkDialog(this);
        }
        if (TextUtils.isEmpty(event.message)) {
            netErrorDialog.setMessage("网络连接异常，请检查网络后重新进入");
        } else {
            netErrorDialog.setMessage("网络异常，请将以下信息反馈给客服\n" + event.message);
        }
        netErrorDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        // finish() unregisters it when the activity ends itself
        if (!isFinishing() && networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog and its callback are built once. Confirm clears the pending handler tasks (the
     * disclaimer timeout and the digit commit) before finish, so none runs afterwards. Setting
     * opens the menu controller.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ExitDialog(MainActivity.this);
            exitDialog.setCallback(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer value) {
                    if (value == R.id.exit_confirm) {
                        Logger.log("back exit");
                        handler.removeCallbacksAndMessages(null);
                        finish();
                    } else if (value == R.id.exit_setting) {
                        liveController.switchController("menu");
                    }
                }
            });
        }
        exitDialog.showAds(MainActivity.this);
    }

    /**
     * Unregisters the receiver and releases the player. The process ends only when ExitChecker
     * allows it. The outer try keeps failures, such as the IllegalArgumentException Android throws
     * for a receiver that is no longer registered, from propagating.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
            if (videoView != null) {
                // The process exit waits for the release callback, so the player has finished
                // releasing first.
                videoView.releaseWithCallback(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean value) {
                        if (ExitChecker.shouldExit()) {
                            MobclickAgent.onKillProcess(MainActivity.this);
                            try {
                                Logger.log("test", "hisdk exit");
                                HiSdk.exit();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            System.exit(0);
                        }
                    }
                });
            } else {
                if (ExitChecker.shouldExit()) {
                    try {
                        Logger.log("test", "hisdk exit");
                        HiSdk.exit();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    MobclickAgent.onKillProcess(MainActivity.this);
                    System.exit(0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A digit ACTION_DOWN that is not a long press is consumed into the buffer. Its ACTION_UP, and
     * every other key, goes first to liveController and reaches super only if that does not
     * consume it.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean intercept;
        if (liveController != null && isDigitKey(keyCode)
                && event.getAction() == KeyEvent.ACTION_DOWN && !event.isLongPress()) {
            appendDigit(keyCode);
            intercept = true;
        } else {
            intercept = (liveController != null && liveController.onKeyDown(event)) || super.dispatchKeyEvent(event);
        }
        return intercept;
    }

    /**
     * 频道号码
     */
    private StringBuilder digitBuffer = new StringBuilder();
    /**
     * Runs 2500 ms after the last accepted digit. It hands the buffered string to 1017, resets the
     * buffer and hides the label. Example: keys 1, 2, 3, each pressed within 2.5 s of the previous
     * one, post "123" once.
     */
    private Runnable clearInputTask = new Runnable() {
        @Override
        public void run() {
            String channelNo = digitBuffer.toString();
            // A new builder is assigned instead of clearing the old one, and channelNo already
            // holds its own string.
            digitBuffer = new StringBuilder();
            liveController.switchController("");
            EventBus.getDefault().post(new MessageEvent<>(1017, channelNo));
            channelNoText.setText("");
            channelNoText.setVisibility(View.GONE);
        }
    };

    private boolean isDigitKey(int code) {
        return code == KeyEvent.KEYCODE_0 || code == KeyEvent.KEYCODE_1 || code == KeyEvent.KEYCODE_2
                || code == KeyEvent.KEYCODE_3 || code == KeyEvent.KEYCODE_4 || code == KeyEvent.KEYCODE_5
                || code == KeyEvent.KEYCODE_6 || code == KeyEvent.KEYCODE_7 || code == KeyEvent.KEYCODE_8
                || code == KeyEvent.KEYCODE_9;
    }

    private void appendDigit(int keyCode) {
        // At most 5 digits. A sixth press neither restarts the timer nor appends, but the label
        // still shows the five digits. Each accepted digit restarts the 2500 ms timer.
        if (digitBuffer.length() < 5) {
            handler.removeCallbacks(clearInputTask);
            handler.postDelayed(clearInputTask, 2500);
            // The digit keycodes are contiguous, so subtracting KEYCODE_0 gives 0 to 9, for
            // example KEYCODE_7 gives 7. Leading zeros are kept, as in "007".
            digitBuffer.append(keyCode - KeyEvent.KEYCODE_0);
            liveController.switchController("");
        }
        channelNoText.setVisibility(View.VISIBLE);
        channelNoText.setText(digitBuffer.toString());
    }
}
