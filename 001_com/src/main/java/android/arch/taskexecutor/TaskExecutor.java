/*
 * Contract for running work on a background thread, posting work to the main thread and checking
 * whether the caller is on the main thread.
 */
package android.arch.taskexecutor;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class TaskExecutor {

    public abstract void executeOnBackground(@NonNull Runnable runnable);

    public abstract void postToMainThread(@NonNull Runnable runnable);

    public abstract boolean isMainThread();

}
