package app.media;

/** Extra debug logging; off unless switched on. */
public final class DebugFlags {

    public static volatile boolean enabled;

    private DebugFlags() {
    }
}
