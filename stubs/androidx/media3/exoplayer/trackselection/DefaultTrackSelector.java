// Stand-in for the media3 class androidx.media3.exoplayer.trackselection.DefaultTrackSelector: only the members this app calls.
package androidx.media3.exoplayer.trackselection;

public class DefaultTrackSelector {
    public static void c(DefaultTrackSelector selector) {
    }
}
