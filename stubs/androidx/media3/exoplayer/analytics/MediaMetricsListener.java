// Stand-in for media3's MediaMetricsListener: only the members this app calls.
package androidx.media3.exoplayer.analytics;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final class MediaMetricsListener {
    public static void a(MediaMetricsListener listener, PlaybackErrorEvent event) {
    }

    public static void b(MediaMetricsListener listener, PlaybackMetrics metrics) {
    }

    public static void c(MediaMetricsListener listener, NetworkEvent event) {
    }

    public static void d(MediaMetricsListener listener, TrackChangeEvent event) {
    }

    public static void e(MediaMetricsListener listener, PlaybackStateEvent event) {
    }
}
