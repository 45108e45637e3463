package android.arch.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DefaultTaskExecutor extends TaskExecutor {

    @Nullable
    private volatile Handler mainHandler;

    private final Object lock = new Object();

    private ExecutorService ioExecutor;


    public DefaultTaskExecutor() {
        // A thread for each task that finds none idle: the logcat dump and the network wait hold
        // theirs for long, and a fixed pair of threads would leave later tasks queued behind them.
        ioExecutor = Executors.newCachedThreadPool();
    }

    @Override
    public void executeOnBackground(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Created on the first post and bound to the main looper, so posts from any thread run
        // there.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }


    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
