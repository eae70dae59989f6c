/*
 * Counts scale, resize and layout events and reports them about once a second. A call to
 * flushPerfLog at least one second after the previous report logs the counts under tag, hands them
 * with a timestamp to the optional listener, and zeroes every counter. The first flush only
 * records the start time. Only layoutSkipCount has an increment method here, recordLayoutSkip, and
 * it also tries a flush.
 */
package app.channel;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

import app.sequence.ResultMapper;

public final class PerfMonitor {
    public final ResultMapper listener;
    public long lastLogTime;
    public int scaleMoveCount;
    public int scaleApplyCount;
    public int scaleSkipCount;
    public int flutterResizeCount;
    public int layoutRequestCount;
    public int layoutApplyCount;
    public int layoutSkipCount;
    public final String tag;

    public PerfMonitor(String tag, ResultMapper resultMapper) {
        this.tag = tag;
        this.listener = resultMapper;
    }

    // Logs and reports the counters at most once per second, then resets them.
    public final void flushPerfLog() {
        long now = SystemClock.uptimeMillis();
        long lastLog = this.lastLogTime;
        // A zero lastLogTime means no window has started, so this call only starts one; counts
        // gathered so far are kept for the next report.
        if (lastLog == 0) {
            this.lastLogTime = now;
            return;
        }
        // Example: with the last report at 5000 ms, a call at 5800 returns early, while a call at
        // 6000 reports.
        if (now - lastLog < 1000) {
            return;
        }
        Map baseEntries = kotlin.collections.MapsKt.emptyMap();
        Map report = kotlin.collections.MapsKt.mutableMapOf(new kotlin.Pair[]{new kotlin.Pair("scaleMove", Integer.valueOf(this.scaleMoveCount)), new kotlin.Pair("scaleApply", Integer.valueOf(this.scaleApplyCount)), new kotlin.Pair("scaleSkip", Integer.valueOf(this.scaleSkipCount)), new kotlin.Pair("flutterResize", Integer.valueOf(this.flutterResizeCount)), new kotlin.Pair("layoutReq", Integer.valueOf(this.layoutRequestCount)), new kotlin.Pair("layoutApply", Integer.valueOf(this.layoutApplyCount)), new kotlin.Pair("layoutSkip", Integer.valueOf(this.layoutSkipCount)), new kotlin.Pair("ts", Long.valueOf(System.currentTimeMillis()))});
        // baseEntries is always empty, so putAll adds nothing.
        report.putAll(baseEntries);
        StringBuilder builder = new StringBuilder("perf1s scale(move=").append(this.scaleMoveCount).append(",apply=").append(this.scaleApplyCount).append(",skip=");
        builder.append(this.scaleSkipCount).append(") flutterResize=").append(this.flutterResizeCount).append(" layout(req=");
        builder.append(this.layoutRequestCount).append(",apply=").append(this.layoutApplyCount).append(",skip=");
        String message = builder.append(this.layoutSkipCount).append(")").toString();
        Log.d(this.tag, message);
        ResultMapper resultMapper = this.listener;
        if (resultMapper != null) {
            // The listener gets the map built above, keyed scaleMove, scaleApply, scaleSkip,
            // flutterResize, layoutReq, layoutApply and layoutSkip, plus ts in wall-clock
            // milliseconds.
            resultMapper.invoke(report);
        }
        this.scaleMoveCount = 0;
        this.scaleApplyCount = 0;
        this.scaleSkipCount = 0;
        this.flutterResizeCount = 0;
        this.layoutRequestCount = 0;
        this.layoutApplyCount = 0;
        this.layoutSkipCount = 0;
        // Counters are zeroed and the window restarted only after logging and reporting, so the
        // report covers the whole interval.
        this.lastLogTime = now;
    }

    public final void recordLayoutSkip() {
        this.layoutSkipCount++;
        flushPerfLog();
    }
}
