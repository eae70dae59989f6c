/*
 * Holds shared static state: a File whose path is two decoded strings around this process's pid,
 * the uptime at class load, and a last-read time that starts at 0.
 */
package crash.report;

import android.os.SystemClock;

import java.io.File;

public abstract class ProcessFiles {

    public static final File processFile = new File(KeyInfoTask.decode("L3Byb2Mv") + android.os.Process.myPid() + KeyInfoTask.decode("L3N0YXQ="));

    // 类加载时的 uptime
    public static long startUptime = SystemClock.uptimeMillis();
    public static long lastReadTime = 0L;
}
