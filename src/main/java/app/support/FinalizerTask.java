/*
 * Runs the combining task once and turns its outcome into the combiner's completion.
 * FinalizerRunner calls runInterruptibly, then afterSuccess or afterFailure.
 */
package app.support;

import app.ads.ContextTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * FutureCombiner's finalizer: calls the combining task once and completes the combiner with its
 * result, its failure, or a cancellation.
 */
public final class FinalizerTask extends FinalizerRunner {

    public final FutureCombiner combiner;
    public final ContextTask task;
    public final DirectExecutor executor;

    public FinalizerTask(FutureCombiner combiner, ContextTask task, DirectExecutor executor) {
        this.combiner = combiner;
        this.task = task;
        this.executor = executor;
    }

    @Override
    boolean isDone() {
        // Once the combiner is done, the task is not run at all.
        return combiner.isDone();
    }

    @Override
    Object runInterruptibly() throws Exception {
        return task.call();
    }

    @Override
    void afterSuccess(Object result) {
        combiner.set(result);
    }

    @Override
    void afterFailure(Throwable error) {
        // An ExecutionException is unwrapped, so the combiner fails with the underlying cause and
        // not the wrapper.
        if (error instanceof ExecutionException) {
            combiner.setException(error.getCause());
        } else if (error instanceof CancellationException) {
            // A task that ends in cancellation cancels the combiner without interrupting, and is
            // not recorded as a failure.
            combiner.cancel(false);
        } else {
            combiner.setException(error);
        }
    }
}
