/*
 * Runs tasks either on a shared two-thread scheduled pool or on the main thread, through a handler
 * bound to the main looper. Every delay is in milliseconds, and the pool is created once and
 * shared by all callers.
 */
package sylavia.babycabs.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExecutionUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * At most two pooled tasks run at once, and any further tasks wait in the pool's queue.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    public static void runAfter(Runnable runnable, long delay) {
        EXECUTOR.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        HANDLER.postDelayed(runnable, delay);
    }

    public static void runOnUiThread(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
