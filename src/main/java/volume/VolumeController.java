package volume;

import kotlin.ranges.RangesKt;

import android.media.AudioManager;

/**
 * Sets the music stream volume from a fraction in the range 0 to 1.
 */
public final class VolumeController {
    public final AudioManager audioManager;
    public Double savedVolume;

    public VolumeController(AudioManager audioManager) {
        this.audioManager = audioManager;
        this.savedVolume = null;
    }

    public final void setVolume(boolean showSystemUI, double volume) {
        double fraction = RangesKt.coerceIn(volume, 0.0d, 1.0d);
        AudioManager audioManager = this.audioManager;
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Math.rint rounds half to even: with a max of 15, 0.5 gives
        // rint(7.5) = 8 and 0.3 gives rint(4.5) = 4.
        int index = (int) Math.rint(streamMaxVolume * fraction);
        // Only a nonzero volume clears the saved value. Setting 0 keeps it.
        if (fraction != 0.0d) {
            this.savedVolume = null;
        }
        // FLAG_SHOW_UI shows the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, showSystemUI ? AudioManager.FLAG_SHOW_UI : 0);
    }
}
