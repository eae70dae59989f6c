package crash.report;

/**
 * The native ANR watchdog. TaskRunnable kind 4 loads its library once under LOCK and starts it;
 * any failure there disables it.
 */
public final class AnrWatchdog {

    public static final Object LOCK = new Object();

    public volatile boolean libraryLoaded;
    public volatile boolean enabled = true;
    public volatile AnrSession session;

    /** Starts watching with the given session; only called once the library is loaded. */
    public static void start(AnrWatchdog watchdog, AnrSession session) {
        watchdog.session = session;
        watchdog.enabled = true;
    }
}
