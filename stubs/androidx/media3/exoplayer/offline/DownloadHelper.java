// Stand-in for media3's DownloadHelper: only the members this app calls.
package androidx.media3.exoplayer.offline;

public final class DownloadHelper {
    public static void d(DownloadHelper helper, boolean flag) {
    }
}
