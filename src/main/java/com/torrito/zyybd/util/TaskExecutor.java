/*
 * Runs tasks on the main thread, at once or after a delay, from any thread.
 */
package com.torrito.zyybd.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程任务调度
 */
public class TaskExecutor {
    /**
     * Bound to the main looper when the class loads, so posted tasks run there in the order they
     * were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runTaskOnUiThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * 延时delayMs毫秒后在主线程执行
     */
    public static void scheduleTaskOnUiThread(long delayMs, Runnable task) {
        mainHandler.postDelayed(task, delayMs);
    }
}
