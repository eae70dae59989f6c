/*
 * Writes an error message and its throwable to logcat at error level.
 */
package app.media;

import android.util.Log;

/** Error lines for logcat. */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void error(String tag, String message, Throwable th) {
        Log.e(tag, message, th);
    }
}
