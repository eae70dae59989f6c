// Stand-in for media3's AudioTrackAudioOutput: only the members this app calls.
package androidx.media3.exoplayer.audio;

public final class AudioTrackAudioOutput {
    public static void a(android.media.AudioTrack track, android.os.Handler handler, androidx.media3.common.util.ListenerSet listeners) {
    }
}
