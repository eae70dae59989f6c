package app.support;

import java.util.concurrent.CancellationException;

/** The value a FutureBase holds once it was cancelled. */
public final class Cancellation {

    public final boolean mayInterruptIfRunning;
    public final CancellationException cause;

    public Cancellation(boolean mayInterruptIfRunning, CancellationException cause) {
        this.mayInterruptIfRunning = mayInterruptIfRunning;
        this.cause = cause;
    }
}
