/*
 * Forwards a tag and a message to Android's info-level log.
 */
package com.lorradex.log;

import android.util.Log;

/**
 * 日志输出
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
