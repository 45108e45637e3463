/*
 * Runs the launch screen, which shows a welcome image with a seconds countdown and then opens
 * MainActivity once the network is connected. Ad tags arriving over EventBus can replace the
 * countdown with an ad, and the ad's completion or a maxAdsWait timeout then opens MainActivity.
 * All timers share one Handler, and each path clears that handler's pending callbacks before
 * posting its own, so only one route onward is queued at a time. Once an ad has started, later
 * welcome images are ignored. finish() both unregisters from EventBus and clears the handler.
 */
package com.video.family;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeren.hisdk.HiAdView;
import com.callevik.util.FileUtil;
import com.callevik.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.video.family.ad.WelcomeLoader;
import com.video.family.base.ApplicationLike;
import com.video.family.base.BaseActivity;
import com.video.family.event.MessageEvent;
import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;
import com.video.family.util.app.AppManager;
import com.video.family.util.app.AppState;
import com.video.family.player.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.gagglez.ads.Callback;
import net.gagglez.ads.Controller;
import net.gagglez.ads.Rxtk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LauncherActivity extends BaseActivity {

  private ImageView logoView;
  private TextView downCountText;
  private TextView adsCountText;
  private HiAdView adView;

  private Handler handler = new Handler();
  private int countdown;
  /**
   * Set once an ad is shown; from then on onRefreshPic returns at once, so a late welcome image
   * cannot restart the countdown over the ad.
   */
  boolean adsStarted = false;

  /**
   * Milliseconds an ad may run before the launcher moves on; 16000 (16 s) when the preference is
   * unset.
   */
  private long maxAdsWait;

  private WelcomeLoader.WelcomeItem welcomeItem;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ApplicationLike.HAS_LAUNCHER = true;

    setContentView(R.layout.activity_launcher);

    logoView = findViewById(R.id.launcher_img);
    downCountText = findViewById(R.id.down_count);
    adsCountText = findViewById(R.id.ads_down_count);
    adView = findViewById(R.id.ad_view);

    if (logoView.isInTouchMode()) PrefsHelper.putBoolean(this, "touchMode", true);

    // Posted before register, so this activity's own onEvent does not receive it; code 2000 would
    // not match its 2001 branch anyway.
    EventBus.getDefault().post(new MessageEvent(2000, null));

    // onEvent is sticky, so registering here delivers the last sticky MessageEvent immediately.
    EventBus.getDefault().register(this);
    Map<String, String> params = AppUtils.addDeviceInfo(this, null);
    params.put("phone", String.valueOf(logoView.isInTouchMode()));
    MobclickAgent.onEvent(this, "launcher_create", params);
    AppManager.getInstance().init();
    // Below Android 6.0 storage access is granted at install; otherwise, if access is missing, the
    // request goes out and onRequestPermissionsResult runs the update instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermission(this)) {
      WelcomeLoader.updateWelcome(this);
    }
    maxAdsWait = PrefsHelper.getLong(this, "maxAdsWait", 16000);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onRefreshPic(
      WelcomeLoader.WelcomeItem item) {
    if (adsStarted) return;
    this.welcomeItem = item;
    Logger.log("onRefreshPic:" + item.imageUrl);
    if (!TextUtils.isEmpty(item.imageUrl)) {
      // When imageUrl is empty the countdown keeps its previous value, which is 0 on first
      // arrival.
      countdown = welcomeItem.maxShowTime;
      Bitmap bitmap = WelcomeLoader.loadBitmap(this, item);

      if (bitmap != null) {
        logoView.setImageBitmap(bitmap);
      } else {
        logoView.setImageResource(R.drawable.bg_launcher);
        // A cached image that no longer decodes has its preferences and file removed, and the
        // default background is shown.
        getSharedPreferences("welcome", MODE_PRIVATE).edit().clear().apply();
        File f = new File(FileUtil.getFilePath(this, "/pic/", item.imageUrl));
        if (f.exists()) f.delete();
      }
    } else {
      logoView.setImageResource(R.drawable.bg_launcher);
    }
    // Drops any earlier tick so a second welcome item does not run two countdowns at once.
    handler.removeCallbacksAndMessages(null);
    downCountText.setVisibility(countdown <= 0 ? View.INVISIBLE : View.VISIBLE);
    downCountText.setText(String.valueOf(countdown));
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        // With maxShowTime 3 the screen shows 3, then 2 and 1, and the third tick reaches 0 and
        // opens MainActivity after about 3 s. With countdown 0 the first tick makes it -1 and
        // moves on. Without network it polls every second and the count keeps falling below zero.
        if (--countdown <= 0) {
          if (ApplicationLike.NET_CONNECTED) {
            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
            LauncherActivity.this.finish();
          } else {
            handler.postDelayed(this, 1000);
            downCountText.setVisibility(View.GONE);
            adsCountText.setVisibility(View.VISIBLE);
            adsCountText.setText("等待网络初始化...");
          }
        } else {
          downCountText.setText(String.valueOf(countdown));
          handler.postDelayed(this, 1000);
        }
      }
    }, 1000);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onEvent(MessageEvent event) {
    // For code 2001 the data is a list of ad tags tried in order; the first ad that starts ends
    // the loop.
    if (event.code == 2001) {
      ArrayList<String> tags = (ArrayList<String>) event.data;
      for (String tag : tags) {
        Logger.debug("test", "tag:" + tag);
        if ("shafa".equals(tag)) {
          // showShafaAd returns true as soon as the ad view is started, even if it later reports
          // an error, so no later tag is tried.
          if (showShafaAd()) return;
        } else if ("smallFish".equals(tag)) {
          if (showXiaoYuAd()) return;
        }
      }
    }
  }

  /**
   * Runs only when the showXiaoYu preference is true (default false) and returns true only when a
   * controller was obtained. Callback code 3 leads to MainActivity.
   */
  private boolean showXiaoYuAd() {
    Controller controller = null;
    if (PrefsHelper.getBoolean(this, "showXiaoYu", false)) {
      try {
        controller = Rxtk.getInstance().getAdvert(this, 29, new Callback() {
          @Override public void onCallback(int code) {
            Logger.log("kylog", "callback:" + code);
            if (code == 3) {
              goToMain();
            }
          }
        });
        Logger.log("kylog", "controller:" + controller);
        if (controller != null) {
          adsStarted = true;
          controller.show();
          // Cancels the welcome countdown and puts the maxAdsWait timeout in its place.
          handler.removeCallbacksAndMessages(null);
          handler.postDelayed(new Runnable() {
            @Override public void run() {
              goToMain();
            }
          }, maxAdsWait);

          Map<String, String> params = AppUtils.addDeviceInfo(this, null);
          params.put("type", "launcher");
          MobclickAgent.onEvent(this, "xiaoyu", params);
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    return controller != null;
  }

  private boolean showShafaAd() {
    Logger.log("test", "showShafaAd");
    // Unlike the other ad, this one is tried by default when its preference is unset.
    if (PrefsHelper.getBoolean(this, "showShafa", true)) {
      try {
        adView.start(1, new HiAdView.Listener() {
          @Override public void onAdsLoaded(HiAdView hiAdView) {
            Logger.log("test", "ads load");
          }

          // The countdown is replaced only here, when the ad actually starts, not when start() is
          // called.
          @Override public void onAdsStarted(HiAdView hiAdView) {
            Logger.log("test", "ads start");
            adsStarted = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
              @Override public void run() {
                goToMain();
              }
            }, maxAdsWait);
            adView.setVisibility(View.VISIBLE);
            adsCountText.setVisibility(View.INVISIBLE);
            Map<String, String> params = AppUtils.addDeviceInfo(LauncherActivity.this, null);
            params.put("type", "launcher");
            MobclickAgent.onEvent(LauncherActivity.this, "shafa_sdk", params);
          }

          @Override public void onAdsError(HiAdView hiAdView, String s) {
            Logger.log("test", "ads error");
          }

          @Override public void onAdsCompleted(HiAdView hiAdView) {
            Logger.log("test", "ads complete");
            // Completion leads to MainActivity only if the start callback ran first.
            if (adsStarted) {
              adView.stop();
              goToMain();
            }
          }
        });
        return true;
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    return false;
  }


  @Override protected void onPause() {
    super.onPause();
    // Finishes the launcher when it loses the foreground while AppState reports a current entry.
    if (!isFinishing() && AppState.getInstance().getCurrent() != null) {
      Logger.log("test", "pause finish");
      finish();
    }
  }

  /**
   * Unregistering and clearing the handler here means no queued tick or ad timeout fires after any
   * route that finishes the launcher.
   */
  @Override public void finish() {
    super.finish();
    EventBus.getDefault().unregister(this);
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Returns true only when both read and write are granted; otherwise it requests both with
   * request code 1 and returns false, leaving the result to onRequestPermissionsResult.
   */
  public boolean checkStoragePermission(final Activity activity) {
    try {
      int writePermission =
          ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
      int readPermission =
          ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
      if (writePermission == PackageManager.PERMISSION_GRANTED
          && readPermission == PackageManager.PERMISSION_GRANTED) {
        return true;
      }
      ActivityCompat.requestPermissions(activity, storagePermissions, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  //Android6.0需要动态获取权限
  private static String[] storagePermissions = {
      "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
  };

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The welcome update runs when the write permission appears in the result list, whatever grant
    // value it received.
    for (String permission : permissions) {
      if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        WelcomeLoader.updateWelcome(this);
        break;
      }
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Centre or Enter opens the welcome link once a welcome item has arrived; the key still goes
    // to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
        && welcomeItem != null) {
      openWelcomeLink();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Empty, so Back cannot leave the launch screen.
   */
  @Override public void onBackPressed() {
  }

  private void goToMain() {
    Logger.log(LauncherActivity.class.getSimpleName(), "closeAds");
    // A late ad callback after the launcher has moved on starts nothing more.
    if (isFinishing()) return;
    // Clears whichever countdown or timeout is still pending before opening MainActivity.
    handler.removeCallbacksAndMessages(null);
    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
    finish();
  }

  public void openWelcomeLink() {
    try {
      // Builds an Intent from the item's action and extras, then finishes. If anything throws,
      // including a start with no matching activity, the error is caught and the launcher stays.
      HashMap<String, String> params = new HashMap<>();
      params.put("name", welcomeItem.title);
      MobclickAgent.onEvent(this, "welcome_click", AppUtils.addDeviceInfo(this, params));
      Intent intent = new Intent(welcomeItem.action);
      putExtrasFromPipes(intent, welcomeItem.key, welcomeItem.value);
      startActivity(intent);
      finish();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  // Keys and values may be "|"-separated lists that are paired by position
  public static void putExtrasFromPipes(Intent intent, String extraKeys, String extraValues) {
    if (!TextUtils.isEmpty(extraKeys) && !TextUtils.isEmpty(extraValues)) {
      // Keys "a|b|c" with values "1|2" give a=1 and b=2, and c is dropped. If only one side
      // contains "|", both whole strings form one extra. An empty or null side adds nothing.
      if (extraKeys.contains("|") && extraValues.contains("|")) {
        String[] ks = extraKeys.split("\\|");
        String[] vs = extraValues.split("\\|");
        for (int i = 0; i < Math.min(ks.length, vs.length); i++) {
          intent.putExtra(ks[i], vs[i]);
        }
      } else {
        intent.putExtra(extraKeys, extraValues);
      }
    }
  }
}
