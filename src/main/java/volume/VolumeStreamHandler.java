/*
 * Streams volume changes to a Flutter event channel. onListen registers a broadcast receiver for
 * the platform's volume-changed broadcast, wired to the event sink, and onCancel unregisters it.
 * At most one receiver is registered at a time, because onListen removes any existing one before
 * creating its own.
 */
package volume;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.kurenai7968.volume_controller.VolumeBroadcastReceiver;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

import app.media.VolumeEvents;

public final class VolumeStreamHandler implements EventChannel.StreamHandler {
    public final Context context;
    public final AudioManager audioManager;
    public VolumeBroadcastReceiver receiver;

    public VolumeStreamHandler(Context context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
    }

    @Override
    public final void onCancel(Object arguments) {
        VolumeBroadcastReceiver volumeBroadcastReceiver = this.receiver;
        if (volumeBroadcastReceiver != null) {
            this.context.unregisterReceiver(volumeBroadcastReceiver);
            this.receiver = null;
        }
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // fetchInitialVolume counts as true only when the arguments are a map holding Boolean
        // true; anything else, including null arguments, means false.
        Map map = arguments instanceof Map ? (Map) arguments : null;
        Object fetchValue = map != null ? map.get("fetchInitialVolume") : null;
        Boolean fetch = fetchValue instanceof Boolean ? (Boolean) fetchValue : null;
        boolean fetchInitialVolume = fetch != null ? fetch.booleanValue() : false;
        VolumeBroadcastReceiver volumeBroadcastReceiver = this.receiver;
        Context context = this.context;
        if (volumeBroadcastReceiver != null) {
            context.unregisterReceiver(volumeBroadcastReceiver);
            this.receiver = null;
        }
        AudioManager audioManager = this.audioManager;
        this.receiver = new VolumeBroadcastReceiver(eventSink, audioManager);
        context.registerReceiver(this.receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        // The current volume is sent once right after registration, and only when it was requested
        // and a sink exists.
        if (!fetchInitialVolume || eventSink == null) {
            return;
        }
        eventSink.success(VolumeEvents.getVolume(audioManager));
    }
}
