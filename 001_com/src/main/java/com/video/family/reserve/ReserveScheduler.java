package com.video.family.reserve;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callevik.util.PlayerManager;
import com.video.family.database.DaoManager;
import com.video.family.entity.greendao.EpgDao;
import com.video.family.entity.greendao.PlaybackEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the reminders of reserved programmes when they start, and formats times.
 */
public class ReserveScheduler {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<ReserveTask> pending = new ArrayList<>();

    /** A length of time in ms as "HH:mm:ss". */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Runs the task when the next stored reservation of its programme starts; at once if it has
     * started already.
     */
    public static void schedule(Context context, final ReserveTask task) {
        long now = PlayerManager.getInstance().getCurrentTime();
        long start = now;
        List<PlaybackEntity> reserved = DaoManager.getInstance().getEpgDao().queryBuilder()
                .where(EpgDao.Properties.Name.eq(task.getName())).orderAsc(EpgDao.Properties.StartTime).list();
        for (PlaybackEntity entity : reserved) {
            if (entity.startTime >= now) {
                start = entity.startTime;
                break;
            }
        }
        synchronized (pending) {
            pending.add(task);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(task);
                }
                task.run();
            }
        }, start - now);
    }

    /** Whether a reminder is still to come. */
    public static boolean hasPending() {
        synchronized (pending) {
            return !pending.isEmpty();
        }
    }
}
