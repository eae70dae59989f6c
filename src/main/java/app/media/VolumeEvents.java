package app.media;

import android.media.AudioManager;

/** Reads the music stream's volume for the volume channels. */
public final class VolumeEvents {
    private VolumeEvents() {
    }

    /** The music stream's volume as a fraction from 0 to 1. */
    public static double getVolume(AudioManager audioManager) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) return 0.0d;
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (double) max;
    }
}
