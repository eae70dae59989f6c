// Stand-in for the media3 class androidx.media3.exoplayer.source.ads.AdsMediaSource: only the members this app calls.
package androidx.media3.exoplayer.source.ads;

public class AdsMediaSource {
    public static void d(AdsMediaSource source) {
    }
}
