/*
 * A Job whose awaitValue suspends the caller through JobSupport's awaitInternal until the job
 * completes.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.JobSupport;

public final class SuspendingAwait extends JobSupport implements CoroutineMarker {
    public SuspendingAwait(boolean active) {
        super(active);
    }

    public final Object awaitValue(Continuation frame) {
        return awaitInternal(frame);
    }
}
