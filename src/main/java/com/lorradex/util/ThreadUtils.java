package com.lorradex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Queues the task on the main looper, even when the caller is already on the main thread.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
