/*
 * A process-wide singleton that forwards background and main-thread work to a DefaultTaskExecutor
 * created along with it. The two static Executor adapters look up the singleton on each execute
 * call, so they can be passed wherever a plain Executor is expected.
 */
package android.arch.taskexecutor;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TaskExecutorDelegate extends TaskExecutor {

    /**
     * volatile so that the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile TaskExecutorDelegate instance;

    @NonNull
    private static final Executor mainThreadExecutor = new Executor() {

        @Override
        public void execute(Runnable command) {
            TaskExecutorDelegate.getInstance().postToMainThread(command);
        }
    };

    @NonNull
    private static final Executor backgroundExecutor = new Executor() {

        @Override
        public void execute(Runnable command) {
            TaskExecutorDelegate.getInstance().executeOnBackground(command);
        }
    };

    @NonNull
    private TaskExecutor delegate;

    @NonNull
    private TaskExecutor defaultExecutor;


    /**
     * Both fields start out pointing at the same DefaultTaskExecutor, and the overrides below call
     * through defaultExecutor.
     */
    private TaskExecutorDelegate() {
        delegate = new DefaultTaskExecutor();
        defaultExecutor = delegate;
    }

    @NonNull
    public static TaskExecutorDelegate getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (TaskExecutorDelegate.class) {
            if (instance == null) {
                instance = new TaskExecutorDelegate();
            }
        }
        return instance;
    }

    @Override
    public void executeOnBackground(Runnable runnable) {
        defaultExecutor.executeOnBackground(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        defaultExecutor.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return defaultExecutor.isMainThread();
    }


}
