package app.support;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A task that runs at most once at a time and can be interrupted while it runs: run records the
 * running thread, and interrupt interrupts that thread only while the task is running.
 */
public abstract class FinalizerRunner implements Runnable {

    private final AtomicReference<Thread> runner = new AtomicReference<>();

    @Override
    public final void run() {
        Thread current = Thread.currentThread();
        if (!runner.compareAndSet(null, current)) {
            return;
        }
        boolean run = !isDone();
        Object result = null;
        Throwable error = null;
        try {
            if (run) {
                result = runInterruptibly();
            }
        } catch (Throwable t) {
            error = t;
        } finally {
            synchronized (runner) {
                runner.set(null);
            }
            if (run) {
                if (error == null) {
                    afterSuccess(result);
                } else {
                    afterFailure(error);
                }
            }
        }
    }

    public final void interrupt() {
        synchronized (runner) {
            Thread thread = runner.get();
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    abstract boolean isDone();

    abstract Object runInterruptibly() throws Exception;

    abstract void afterSuccess(Object result);

    abstract void afterFailure(Throwable error);
}
