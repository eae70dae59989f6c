// Stand-in for ffmpeg-kit's session completion callback: only the members this app calls.
package ffmpeg;

public interface SessionCompleteCallback {
    void apply(FfmpegSession session);
}
