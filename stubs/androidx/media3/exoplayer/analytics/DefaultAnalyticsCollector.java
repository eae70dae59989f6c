// Stand-in for the media3 class androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector: only the members this app calls.
package androidx.media3.exoplayer.analytics;

public class DefaultAnalyticsCollector {
    public static void R(DefaultAnalyticsCollector collector) {
    }
}
