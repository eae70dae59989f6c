/*
 * Drives FutureCombiner with futures completed by hand through Settable and a direct executor, so
 * listeners and the finalizer run on the test thread at the moment an input completes. The
 * combiner waits until every input has finished, whether it succeeded or failed, then runs the
 * finalizer once and takes its return value or exception as its own outcome. The runs counter
 * records each finalizer call so the tests can check how many times it ran.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.collect.ImmutableList;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FutureCombinerTest {

    /**
     * Wraps set so a test can complete a future with a value on demand.
     */
    static final class Settable extends FutureBase {
        boolean complete(Object v) {
            return set(v);
        }
    }

    private final AtomicInteger runs = new AtomicInteger();

    private FutureCombiner combine(Object... inputs) {
        // Each finalizer run increments runs and returns done followed by the new count, so the
        // first run yields done1.
        return new FutureCombiner(new ImmutableList(inputs), DirectExecutor.INSTANCE, () -> "done" + runs.incrementAndGet());
    }

    @Test
    public void finalizerRunsOnceAfterAllInputs() throws Exception {
        Settable done = new Settable();
        done.complete(null);
        Settable a = new Settable();
        Settable b = new Settable();
        // done is already complete when it is handed in, so only a and b are still outstanding.
        FutureCombiner combiner = combine(done, a, b);
        a.complete("x");
        assertEquals(0, runs.get());
        assertFalse(combiner.isDone());
        // A failed input still counts as finished, and since it is the last one, the finalizer
        // runs right here on this thread.
        b.setException(new RuntimeException("b failed"));
        assertEquals(1, runs.get());
        assertEquals("done1", combiner.get());
        // A listener firing after the count reached zero breaks the count's invariant.
        try {
            combiner.handleAllCompleted(null);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("Less than 0 remaining futures", expected.getMessage());
        }
        // The rejected extra completion must not run the finalizer a second time.
        assertEquals(1, runs.get());
    }

    @Test
    public void emptyListFinalizesAtOnce() throws Exception {
        // With no inputs there is nothing to wait for, so the combiner finalizes without any input
        // completing.
        assertEquals("done1", combine().get());
    }

    @Test
    public void finalizerFailureFailsCombiner() {
        FutureCombiner combiner = new FutureCombiner(new ImmutableList(), DirectExecutor.INSTANCE, () -> {
            throw new IllegalArgumentException("bad");
        });
        // An exception thrown by the finalizer becomes the combiner's failure instead of escaping
        // the constructor.
        assertTrue(combiner.tryGetFailure() instanceof IllegalArgumentException);
    }

    @Test
    public void cancellingCancelsInputs() {
        Settable a = new Settable();
        Settable b = new Settable();
        FutureCombiner combiner = combine(a, b);
        // Cancelling passes the cancel on to every input and never runs the finalizer. Afterwards
        // toString no longer lists the inputs.
        assertTrue(combiner.cancel(true));
        assertTrue(a.isCancelled());
        assertTrue(b.isCancelled());
        assertEquals(0, runs.get());
        assertFalse(combiner.toString().contains("futures="));
    }
}
