/*
 * Runnable that sends one export progress update over a Flutter MethodChannel as the
 * exportProgress method, carrying a two-entry map of request id and progress.
 */
package app.channel;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class ExportProgressTask implements Runnable {
    public final MethodChannel channel;
    public final String requestId;
    public final double progress;

    public ExportProgressTask(MethodChannel channel, String requestId, double progress) {
        this.channel = channel;
        this.requestId = requestId;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // progress is boxed to a Double; requestId and progress are the keys the Dart side reads.
        Map map = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[] {new kotlin.Pair("requestId", requestId), new kotlin.Pair("progress", progress)});
        // No Result callback is passed, so any reply or error from Dart is dropped; Flutter
        // expects channel calls on the platform main thread, which is the thread that runs this
        // task.
        channel.invokeMethod("exportProgress", map);
    }
}
