// Stand-in for ffmpeg-kit's Statistics: only the members this app calls.
package ffmpeg;

public class Statistics {
    /** Media time processed so far, in milliseconds. */
    public double getTime() {
        return 0;
    }
}
