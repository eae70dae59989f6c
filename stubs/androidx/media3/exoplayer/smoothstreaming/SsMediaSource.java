// Stand-in for the media3 class androidx.media3.exoplayer.smoothstreaming.SsMediaSource: only the members this app calls.
package androidx.media3.exoplayer.smoothstreaming;

public class SsMediaSource {
    public static void a(SsMediaSource source) {
    }
}
