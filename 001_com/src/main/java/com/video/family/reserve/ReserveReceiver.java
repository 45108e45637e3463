package com.video.family.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.callevik.util.ChannelCodec;
import com.callevik.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.video.family.base.ApplicationLike;
import com.video.family.base.ResultCallback;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.event.MessageEvent;
import com.video.family.util.AppUtils;
import com.video.family.util.PrefsHelper;
import com.video.family.database.DaoOperations;
import com.video.family.player.MainActivity;
import com.video.family.tinker.TinkerConfig;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ReserveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // A null action fails this check and falls through to the analytics branch.
        if ("com.video.family.reserve".equals(action)) {
            String todo = intent.getStringExtra("todo");
            if ("saveDiy".equals(todo)) {
                // Sent as a MessageEvent with code 1025 and no payload.
                EventBus.getDefault().post(new MessageEvent<Void>(1025, null));
            } else if ("checkFail".equals(todo)) {
                // Unlike the branch above, this posts a bare boxed Integer 1027, so subscribers
                // must accept Integer and not MessageEvent.
                EventBus.getDefault().post(1027);
            } else {
                final String vid = intent.getStringExtra("vid");
                String name = intent.getStringExtra("name");
                // Defaults to 0 when the sender set no start time.
                long startTime = intent.getLongExtra("startTime", 0);
                Logger.log("ReserveReceiver:" + name);
                // A reminder without a name is dropped entirely: nothing is saved or scheduled,
                // and only the log line above records it.
                if (!TextUtils.isEmpty(name)) {
                    PlaybackEntity r = new PlaybackEntity();
                    r.vid = vid;
                    r.startTime = startTime;
                    r.name = name;
                    // The entry is stored before scheduling, so it stays saved even if the task
                    // never fires.
                    DaoOperations.insertEpg(r);

                    ReserveTask task = new ReserveTask(context, name);
                    task.setCallback(new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // The reminder may come in a process where the launcher never ran;
                            // its main screen is opened for it all the same.
                            ApplicationLike.HAS_LAUNCHER = true;
                            Intent i = new Intent(context, MainActivity.class);
                            // The vid string is turned into the int "channel" extra by
                            // ChannelCodec.toInt.
                            i.putExtra("channel", ChannelCodec.toInt(vid));
                            // A receiver's context is not an Activity, so Android needs NEW_TASK
                            // here or startActivity throws.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    });
                    ReserveScheduler.schedule(context, task);
                }
            }
        } else if (!ApplicationLike.HAS_LAUNCHER) {
            SharedPreferences settings = context.getSharedPreferences("remote", Context.MODE_PRIVATE);
            HashMap<String, String> labels = new HashMap<>();
            String curVer = String.valueOf(TinkerConfig.tinkerVersion);
            labels.put("tinkerVer", curVer);
            labels.put("remoteVer", String.valueOf(settings.getInt("version", 0)));
            labels.put("autoStart", String.valueOf(PrefsHelper.getBoolean(context, "set_auto_start")));
            labels.put("action", intent.getAction());
            // The device keys carry an "r_" prefix here, unlike the keys in the boot event.
            labels.put("r_model", Build.MODEL);
            labels.put("r_make", Build.MANUFACTURER);
            labels.put("r_os_ver", String.valueOf(Build.VERSION.SDK_INT));
            MobclickAgent.onEvent(context, "reserve_boot", AppUtils.addDeviceInfo(context, labels));
        }
    }
}
