package io.flutter.plugins.videoplayer;

/**
 * The fork's loading switch: pauseExoLoading and resumeExoLoading set it for every player of the
 * process at once.
 */
public final class AlwaysLoadControl {
    /** While true, players stop loading further media. */
    static volatile boolean globalPaused;

    private AlwaysLoadControl() {}

    public static void setGlobalPaused(boolean paused) {
        globalPaused = paused;
    }
}
