/*
 * Reports to Umeng analytics a "boot_complete" event for whatever broadcast reaches this receiver.
 * The event carries the action, the Tinker and remote config versions, the auto-start preference
 * and the device model, maker and SDK level, all merged with further device info by
 * AppUtils.addDeviceInfo.
 */
package com.video.family.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.callevik.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.video.family.tinker.TinkerConfig;
import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;

import java.util.HashMap;

public class AutoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("AutoReceiver Boot:" + intent);

        SharedPreferences settings = context.getSharedPreferences("remote", Context.MODE_PRIVATE);
        HashMap<String, String> labels = new HashMap<>();
        String curVer = String.valueOf(TinkerConfig.tinkerVersion);
        labels.put("tinkerVer", curVer);
        // Reads 0 when the "remote" preferences hold no stored version.
        labels.put("remoteVer", String.valueOf(settings.getInt("version", 0)));
        labels.put("autoStart", String.valueOf(PrefsHelper.getBoolean(context, "set_auto_start")));
        labels.put("model", Build.MODEL);
        labels.put("make", Build.MANUFACTURER);
        labels.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        // The action can be null; HashMap keeps a null value, so the event still goes out.
        labels.put("action", intent.getAction());
        MobclickAgent.onEvent(context, "boot_complete", AppUtils.addDeviceInfo(context, labels));
    }
}
