package app.channel;

import app.media.E4;

/**
 * Four states; the entries list keeps declaration order.
 */
public enum TouchState {
    IDLE,
    DRAGGING,
    SCALING,
    SETTLING;

    private static final p3.a_2 $ENTRIES = E4.a(values());
}
