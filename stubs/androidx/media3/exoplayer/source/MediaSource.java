// Stand-in for the media3 interface androidx.media3.exoplayer.source.MediaSource: only the members this app calls.
package androidx.media3.exoplayer.source;

public interface MediaSource {
}
