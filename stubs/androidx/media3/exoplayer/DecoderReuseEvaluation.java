// Stand-in for media3's DecoderReuseEvaluation: only the members this app calls.
package androidx.media3.exoplayer;

public final class DecoderReuseEvaluation {
}
