// Stand-in for ffmpeg-kit's statistics callback: only the members this app calls.
package ffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
