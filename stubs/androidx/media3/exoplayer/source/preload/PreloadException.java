// Stand-in for the media3 class androidx.media3.exoplayer.source.preload.PreloadException: only the members this app calls.
package androidx.media3.exoplayer.source.preload;

public class PreloadException extends Exception {
}
