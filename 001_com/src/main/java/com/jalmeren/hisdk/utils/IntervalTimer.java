/*
 * Counts down a fixed duration on the main looper. It calls onTick about every interval
 * milliseconds with the time left, and calls onFinish once the deadline passes. start fixes a
 * deadline from duration and posts the first message. Each handled message recomputes remaining
 * from the clock, ticks and reposts itself, so ticks never drift from the deadline. Every public
 * method shares the instance lock with the handler.
 */
package com.jalmeren.hisdk.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 固定interval时间间隔回调
 */
public abstract class IntervalTimer {
    /**
     * Updated only when a message is handled. pause copies it into duration, so a resume restarts
     * from the value seen at the last tick. Example: paused 600 ms after a tick that saw 5000
     * left, start resumes with 5000.
     */
    public long remaining;
    public long duration; //剩余时间ms数
    public final long interval; //间隔ms数
    public long deadline; //到期的SystemClock.elapsedRealtime()时刻

    public boolean cancelled = false;
    public boolean running = false;
    public boolean paused = false;

    public IntervalTimer(long ms, long countdownInterval) {
        duration = ms;
        remaining = ms;
        interval = countdownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            synchronized (IntervalTimer.this) {
                if (cancelled) {
                    return;
                }

                remaining = deadline - SystemClock.elapsedRealtime();

                // 到期
                if (remaining <= 0) {
                    running = false;
                    onFinish();
                } else {
                    long start = SystemClock.elapsedRealtime();
                    onTick(remaining);
                    long cost = SystemClock.elapsedRealtime() - start;
                    long delay;

                    // 剩余时间不足一个interval
                    if (remaining < interval) {
                        // Example: with 400 ms left and an onTick that took 50 ms, the delay is
                        // 350, landing on the deadline so the next message calls onFinish.
                        delay = remaining - cost;

                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        // The tick's own cost is subtracted, and if onTick overran, whole
                        // intervals are added to skip missed ticks. Example: interval 1000 and
                        // cost 2500 give -1500, then -500, then 500.
                        delay = interval - cost;
                        while (delay < 0) {
                            delay += interval;
                        }
                    }
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /**
     * Does not reset paused or duration, so a later start runs again from duration.
     */
    public final synchronized void cancel() {
        cancelled = true;
        running = false;
        handler.removeMessages(1);
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final synchronized void pause() {
        paused = true;
        duration = remaining;
        handler.removeMessages(1);
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    public final synchronized IntervalTimer start() {
        paused = false;
        cancelled = false;
        running = true;
        // a restart drops the pending tick, so only one tick chain runs
        handler.removeMessages(1);

        // With nothing left, onFinish runs at once on the calling thread instead of through the
        // handler.
        if (duration <= 0) {
            onFinish();
        } else {
            deadline = SystemClock.elapsedRealtime() + duration;
            handler.sendMessage(handler.obtainMessage(1));
        }

        return this;
    }
}
