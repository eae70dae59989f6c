// Stand-in for the volume_controller plugin's VolumeBroadcastReceiver: on each volume-change
// broadcast it sends the music stream's current volume fraction to the event sink.
package com.kurenai7968.volume_controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.media.VolumeEvents;
import io.flutter.plugin.common.EventChannel;

public final class VolumeBroadcastReceiver extends BroadcastReceiver {
    private final EventChannel.EventSink eventSink;
    private final AudioManager audioManager;

    public VolumeBroadcastReceiver(EventChannel.EventSink eventSink, AudioManager audioManager) {
        this.eventSink = eventSink;
        this.audioManager = audioManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (eventSink != null && "android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            eventSink.success(VolumeEvents.getVolume(audioManager));
        }
    }
}
