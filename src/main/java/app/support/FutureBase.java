/*
 * Implements a future whose value moves once from null to a result, a Failure or a Cancellation,
 * under the instance lock. set, setException and cancel all pass through that locked check, so
 * only the first completion wins. The winner takes the listener list and wakes threads blocked in
 * get. Outside the lock it then runs afterDone and each listener on that listener's executor.
 */
package app.support;

import app.concurrent.ListenableResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.logging.Level;

/**
 * A future that is completed once, by set, setException or cancel. On completion it wakes the
 * waiters, calls afterDone, then runs every listener on its executor. Subclasses that combine
 * inputs keep their count of inputs still to report in remaining.
 */
public abstract class FutureBase extends ListenableResult implements ListenableFuture {

    private static final Logger log = new Logger(FutureBase.class);
    /**
     * Stands in for a null result, so that null in value can keep meaning pending.
     */
    private static final Object NULL = new Object();

    /**
     * Lets subclasses decrement remaining atomically without a lock; the updater can only bind
     * because the field is a volatile int.
     */
    public static final AtomicIntegerFieldUpdater<FutureBase> remainingCounter =
            AtomicIntegerFieldUpdater.newUpdater(FutureBase.class, "remaining");

    /** Null while pending; then the value (NULL for null), a Failure or a Cancellation. */
    public volatile Object value;
    public volatile int remaining;
    public volatile Set<Throwable> seenFailures;

    /**
     * Each entry pairs a Runnable with its Executor. The list becomes null once the future
     * completes, which tells addListener to run new listeners at once.
     */
    private List<Object[]> listeners = new ArrayList<>();

    private static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    protected boolean set(Object result) {
        return complete(result == null ? NULL : result);
    }

    protected boolean setException(Throwable throwable) {
        if (throwable == null) {
            throw new NullPointerException();
        }
        return complete(new Failure(throwable));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // An early exit without the lock; the check is repeated under the lock because another
        // thread may complete the future in between.
        if (value != null) {
            return false;
        }
        Cancellation cancellation = new Cancellation(mayInterruptIfRunning, new CancellationException("Future.cancel() was called."));
        List<Object[]> toRun;
        synchronized (this) {
            if (value != null) {
                return false;
            }
            value = cancellation;
            toRun = takeListeners();
        }
        // The interrupt happens after the lock is released, so interruptTask never runs while this
        // future's monitor is held.
        if (mayInterruptIfRunning) {
            interruptTask();
        }
        finish(toRun);
        return true;
    }

    private boolean complete(Object result) {
        List<Object[]> toRun;
        synchronized (this) {
            if (value != null) {
                return false;
            }
            value = result;
            toRun = takeListeners();
        }
        finish(toRun);
        return true;
    }

    /**
     * Must be called while holding this future's lock, because notifyAll requires the monitor; it
     * wakes every thread waiting in get.
     */
    private List<Object[]> takeListeners() {
        List<Object[]> taken = listeners;
        listeners = null;
        notifyAll();
        return taken;
    }

    private void finish(List<Object[]> toRun) {
        // afterDone runs before any listener, so listeners see the subclass cleanup already done.
        afterDone();
        for (Object[] entry : toRun) {
            execute((Runnable) entry[0], (Executor) entry[1]);
        }
    }

    private static void execute(Runnable listener, Executor executor) {
        try {
            executor.execute(listener);
        } catch (RuntimeException e) {
            log.get().log(Level.SEVERE, "RuntimeException while executing runnable " + listener + " with executor " + executor, e);
        }
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        if (listener == null || executor == null) {
            throw new NullPointerException();
        }
        synchronized (this) {
            // A null list means completion already took the listeners. The listener then runs
            // after the lock is left, so callbacks never run under the monitor.
            if (listeners != null) {
                listeners.add(new Object[]{listener, executor});
                return;
            }
        }
        execute(listener, executor);
    }

    /** Called once, right after completion and before the listeners run. */
    protected void afterDone() {
    }

    /** Called when cancel(true) completes this future. */
    protected void interruptTask() {
    }

    /** Extra text for toString while pending; null for none. */
    protected String pendingToString() {
        return null;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public boolean isCancelled() {
        return value instanceof Cancellation;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            // The loop guards against spurious wakeups; the notifyAll in takeListeners ends the
            // wait.
            while (value == null) {
                wait();
            }
        }
        return getDoneValue(value);
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                // The time left is recomputed from a fixed deadline, so wakeups never extend the
                // total wait. For example, a 100 ms timeout woken at 40 ms waits at most 60 ms
                // more.
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return getDoneValue(value);
    }

    private static Object getDoneValue(Object localValue) throws ExecutionException {
        if (localValue instanceof Cancellation) {
            CancellationException cause = ((Cancellation) localValue).cause;
            // A fresh exception is thrown on each call, with the stored one as its cause, so the
            // caller's stack shows while the cancel site stays reachable.
            CancellationException e = new CancellationException(cause.getMessage());
            e.initCause(cause);
            throw e;
        }
        if (localValue instanceof Failure) {
            throw new ExecutionException(((Failure) localValue).exception);
        }
        return localValue == NULL ? null : localValue;
    }

    @Override
    public Throwable tryGetFailure() {
        // The volatile field is read once, so the type check and the cast see the same value.
        Object localValue = value;
        return localValue instanceof Failure ? ((Failure) localValue).exception : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName()).append('@')
                .append(Integer.toHexString(System.identityHashCode(this))).append("[status=");
        Object localValue = value;
        if (localValue == null) {
            sb.append("PENDING");
            String info = pendingToString();
            if (info != null) {
                sb.append(", info=[").append(info).append(']');
            }
        } else if (localValue instanceof Cancellation) {
            sb.append("CANCELLED");
        } else if (localValue instanceof Failure) {
            sb.append("FAILURE, cause=[").append(((Failure) localValue).exception).append(']');
        } else {
            // A future whose result is itself prints "this future" instead of recursing into its
            // own toString.
            sb.append("SUCCESS, result=[").append(localValue == NULL ? null : localValue == this ? "this future" : localValue).append(']');
        }
        return sb.append(']').toString();
    }
}
