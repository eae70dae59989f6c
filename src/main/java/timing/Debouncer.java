package timing;

/**
 * A debounced action handed to outside code; scheduled is true while its run is pending.
 */
public final class Debouncer {
    public boolean scheduled;
}
