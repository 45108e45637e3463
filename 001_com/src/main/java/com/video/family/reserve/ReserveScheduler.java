/*
 * Delays reminders of reserved programmes until the matching reservation in the EPG table starts.
 * schedule looks up that reservation, records it with the task in the shared pending map and posts
 * a runnable to the main thread. When the runnable fires, it takes its entry out of pending and
 * runs the task only if the reservation is still stored. hasPending reads the same map under the
 * same lock.
 */
package com.video.family.reserve;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callevik.util.PlayerManager;
import com.video.family.database.DaoManager;
import com.video.family.database.DaoOperations;
import com.video.family.entity.greendao.EpgDao;
import com.video.family.entity.greendao.PlaybackEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the reminders of reserved programmes when they start, and formats times.
 */
public class ReserveScheduler {
    /**
     * Bound to the main looper, so ReserveTask.run and its dialog always run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** The tasks to come, with the reservation each reminds of. */
    private static final Map<ReserveTask, PlaybackEntity> pending = new HashMap<>();

    /** A length of time in ms as "HH:mm:ss". */
    public static String formatDuration(long ms) {
        // Negative lengths clamp to zero. For example, 3,725,000 ms is 3725 s, which gives
        // 01:02:05, and -5 ms gives 00:00:00.
        long seconds = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Runs the task when the next stored reservation of its programme starts; at once if it has
     * started already. A reservation taken back by then is not reminded of.
     */
    public static void schedule(Context context, final ReserveTask task) {
        long now = PlayerManager.getInstance().getCurrentTime();
        long start = now;
        PlaybackEntity reservation = null;
        // Reservations with the same name come oldest start first. The loop keeps the first one
        // not yet started; if all have started, it keeps the last one and leaves no delay. An
        // empty list leaves reservation null, which isStored treats as kept.
        List<PlaybackEntity> reserved = DaoManager.getInstance().getEpgDao().queryBuilder()
                .where(EpgDao.Properties.Name.eq(task.getName())).orderAsc(EpgDao.Properties.StartTime).list();
        for (PlaybackEntity entity : reserved) {
            reservation = entity;
            if (entity.startTime >= now) {
                start = entity.startTime;
                break;
            }
        }
        // The map is only read or changed while holding its own lock.
        synchronized (pending) {
            pending.put(task, reservation);
        }
        // The delay is 0 when no reservation lies ahead. For example, with now at 1000 and start
        // at 61000, the runnable waits 60000.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaybackEntity reminded;
                synchronized (pending) {
                    reminded = pending.remove(task);
                }
                if (isStored(reminded)) {
                    task.run();
                }
            }
        }, start - now);
    }

    /** Whether the reservation is still kept; a task that found none kept when scheduled counts. */
    private static boolean isStored(PlaybackEntity reservation) {
        return reservation == null || DaoOperations.existsEpg(reservation);
    }

    /** Whether a reminder is still to come, of a reservation still stored. */
    public static boolean hasPending() {
        synchronized (pending) {
            for (PlaybackEntity reservation : pending.values()) {
                if (isStored(reservation)) {
                    return true;
                }
            }
            return false;
        }
    }
}
