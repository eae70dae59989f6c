package coroutine;

import app.media.E4;

public enum StartMode {
    /**
     * StartModeMap assigns switch cases by name, not by this order.
     */
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    private static final p3.a_2 $ENTRIES = E4.a(values());
}
