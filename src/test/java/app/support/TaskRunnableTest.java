/*
 * Runs TaskRunnable directly for three of its kinds, each built with a kind number, a target and
 * an argument. Kind 0 reports a future's outcome to a FutureCallback, whose calls are recorded in
 * events in order. Kind 4 acts on an AnrWatchdog given an AnrSession. Kind 6 runs a Runnable while
 * the session holds the running thread as its owner.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import crash.report.AnrSession;
import crash.report.AnrWatchdog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

    /** A future outside FutureBase, so failures come through get(). */
    static final class Plain extends CompletableFuture implements ListenableFuture {
        @Override
        public void addListener(Runnable listener, Executor executor) {
            // Hands the listener to the given executor once the future completes, whether it
            // succeeded or failed.
            whenComplete((v, t) -> executor.execute(listener));
        }
    }

    private final List<Object> events = new ArrayList<>();
    /**
     * Successes are logged as ok: plus the value and failures as the Throwable itself, so events
     * follows the order of the runs.
     */
    private final FutureCallback callback = new FutureCallback() {
        @Override
        public void onFailure(Throwable t) {
            events.add(t);
        }

        @Override
        public void onSuccess(Object result) {
            events.add("ok:" + result);
        }
    };

    @Test
    public void kind0ReportsValueCauseAndNotDone() {
        Plain value = new Plain();
        value.complete("v");
        new TaskRunnable(0, value, callback).run();

        RuntimeException cause = new RuntimeException("boom");
        Plain failed = new Plain();
        failed.completeExceptionally(cause);
        // The callback receives the original cause, not the ExecutionException that get on a
        // CompletableFuture would throw.
        new TaskRunnable(0, failed, callback).run();

        FutureCombinerTest.Settable trusted = new FutureCombinerTest.Settable();
        trusted.setException(cause);
        // A FutureBase failure also reaches the callback as the same cause object.
        new TaskRunnable(0, trusted, callback).run();

        FutureCombinerTest.Settable pending = new FutureCombinerTest.Settable();
        TaskRunnable notDone = new TaskRunnable(0, pending, callback);
        // A future that never completed is reported to onFailure as an IllegalStateException
        // instead of blocking the run.
        notDone.run();

        assertEquals("ok:v", events.get(0));
        assertSame(cause, events.get(1));
        assertSame(cause, events.get(2));
        assertTrue(events.get(3) instanceof IllegalStateException);
        assertTrue(((Throwable) events.get(3)).getMessage().startsWith("Future was expected to be done: "));
        assertTrue(notDone.toString().startsWith("TaskRunnable{"));
    }

    @Test
    public void kind4DisablesWatchdogWithoutNativeLibrary() {
        AnrWatchdog watchdog = new AnrWatchdog();
        // Kind 4 takes the session as its target and the watchdog as its argument. Without the
        // native library in the test runtime, it leaves the watchdog disabled, unloaded and
        // without a session.
        new TaskRunnable(4, new AnrSession(), watchdog).run();
        assertFalse(watchdog.enabled);
        assertFalse(watchdog.libraryLoaded);
        assertNull(watchdog.session);
    }

    @Test
    public void kind6RunsOnceAndRefusesSecondEntry() {
        AnrSession session = new AnrSession();
        List<Throwable> nested = new ArrayList<>();
        // Inside the running task a nested kind-6 entry on the same session must throw
        // IllegalStateException without running its body. The session must keep the current thread
        // as owner the whole time.
        Runnable task = () -> {
            events.add("run");
            try {
                new TaskRunnable(6, session, (Runnable) () -> events.add("inner")).run();
            } catch (IllegalStateException e) {
                nested.add(e);
            }
            assertSame(Thread.currentThread(), session.ownerThread.get());
        };
        // After the outer run the owner is cleared and the completed-run count is one, because the
        // refused nested entry is not counted.
        new TaskRunnable(6, session, task).run();
        assertEquals(List.of("run"), events);
        assertEquals(1, nested.size());
        assertNull(session.ownerThread.get());
        assertEquals(1, session.completedRuns);

        // A failing task still releases ownership, so the next entry runs.
        try {
            // The task's exception comes out of run unchanged, yet the run still counts as
            // completed, bringing the total to two.
            new TaskRunnable(6, session, (Runnable) () -> {
                throw new IllegalArgumentException();
            }).run();
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull(session.ownerThread.get());
        }
        assertEquals(2, session.completedRuns);
    }
}
