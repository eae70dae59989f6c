package app.channel;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Flutter expects invokeMethod on the platform thread, so post this Runnable there instead of
 * calling run() from an export thread.
 */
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
        Map map = j3.y_2.d(new i3.e_2[] {new i3.e_2("requestId", requestId), new i3.e_2("progress", progress)});
        channel.invokeMethod("exportProgress", map);
    }
}
