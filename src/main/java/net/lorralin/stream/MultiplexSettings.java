package net.lorralin.stream;

/** Settings one side of a connection announces; only the initial flow-control window is kept. */
public final class MultiplexSettings {
    private final int initialWindowSize;

    public MultiplexSettings(int initialWindowSize) {
        this.initialWindowSize = initialWindowSize;
    }

    public int initialWindowSize() {
        return initialWindowSize;
    }
}
