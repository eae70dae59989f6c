package com.lorradex.logging;

import android.util.Log;

/**
 * 错误日志输出
 */
public final class LogUtils {

    private LogUtils() {
    }

    /** Logs the prefix in sb followed by the error's message. */
    public static void logError(StringBuilder sb, Throwable t, String tag) {
        sb.append(t.getMessage());
        Log.e(tag, sb.toString());
    }
}
