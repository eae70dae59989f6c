// Stand-in for media3's KeyRequestInfo: only the members this app calls.
package androidx.media3.exoplayer.drm;

public final class KeyRequestInfo {
}
