// Stand-in for androidx.media3.exoplayer.mediacodec.MediaCodecInfo: only the members this app uses.
package androidx.media3.exoplayer.mediacodec;

public final class MediaCodecInfo {
}
