package app.playback

import android.animation.ValueAnimator

/** Carries a playback timer that runs while the tracker is active. */
class PlaybackTracker {
    @JvmField
    var active: Boolean = false

    @JvmField
    var timer: ValueAnimator? = null

    fun resume() {
        timer?.resume()
    }
}
