package app.media;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Reads futures that are already done. */
public final class Futures {

    private Futures() {
    }

    /**
     * The value of a done future, waiting through interrupts; its failure comes as an
     * ExecutionException. A future that is not done throws IllegalStateException.
     */
    public static Object getDone(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException(Strings.lenientFormat("Future was expected to be done: %s", future));
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
