// Stand-in for media3's PreCacheHelper: only the members this app calls.
package androidx.media3.exoplayer.source.preload;

public final class PreCacheHelper {
    public static void c(PreCacheHelper helper, boolean flag) {
    }
}
