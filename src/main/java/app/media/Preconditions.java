/*
 * Throws IllegalStateException with the message's string form when a state check fails; a null
 * message becomes "null".
 */
package app.media;

/** State checks that throw IllegalStateException. */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
