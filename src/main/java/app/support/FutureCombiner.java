/*
 * Combines a list of input futures into one result. The constructor counts the inputs and listens
 * to each pending one. Every completion counts down through handleAllCompleted, and when the count
 * reaches zero the finalizer task runs on the calling thread. With no inputs, the finalizer runs
 * at once. When the combined future finishes, afterDone drops the inputs and the finalizer, and if
 * the result was a cancellation it cancels each input with the same interrupt flag.
 */
package app.support;

import app.ads.ContextTask;
import app.collect.FutureCollection;
import app.collect.ImmutableList;
import app.collect.ListCursor;
import app.media.Futures;
import app.media.Preconditions;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;

public final class FutureCombiner extends FutureBase {

    public static final Logger logger = new Logger(FutureCombiner.class);
    public ImmutableList futures;
    public FinalizerTask finalizer;

    public FutureCombiner(ImmutableList immutableList, DirectExecutor directExecutor, ContextTask contextTask) {
        super();
        this.seenFailures = null;
        // The countdown starts at the input count. With 3 inputs, completions take it 3, 2, 1, 0,
        // and only the last one runs the finalizer.
        this.remaining = immutableList.size();
        this.futures = immutableList;
        this.finalizer = new FinalizerTask(this, contextTask, directExecutor);
        Objects.requireNonNull(this.futures);
        if (!immutableList.isEmpty()) {
            // One listener instance is shared by every pending input rather than created per
            // input.
            com.anythink.rewardvideo.a.g inputListener = new com.anythink.rewardvideo.a.g(6, this, null);
            ListCursor listCursor = this.futures.listIterator(0);
            while (listCursor.hasNext()) {
                ListenableFuture listenableFuture = (ListenableFuture) listCursor.next();
                // An input that is already done when the constructor reaches it is counted down
                // immediately instead of getting a listener.
                if (listenableFuture.isDone()) {
                    handleAllCompleted(null);
                } else {
                    listenableFuture.addListener(inputListener, DirectExecutor.INSTANCE);
                }
            }
            return;
        }
        FinalizerTask finalizerTask = this.finalizer;
        if (finalizerTask != null) {
            try {
                // getClass() acts as a null check on the executor and throws before the task runs.
                finalizerTask.executor.getClass();
                finalizerTask.run();
            } catch (RejectedExecutionException e) {
                finalizerTask.combiner.setException(e);
            }
        }
    }

    @Override // app.support.FutureBase
    public final void afterDone() {
        ImmutableList immutableList = this.futures;
        CompletionState.OUTPUT_FUTURE_DONE.getClass();
        this.futures = null;
        this.finalizer = null;
        if ((this.value instanceof Cancellation) & (immutableList != null)) {
            Object localValue = this.value;
            boolean mayInterrupt = (localValue instanceof Cancellation) && ((Cancellation) localValue).mayInterruptIfRunning;
            ListCursor listCursor = immutableList.listIterator(0);
            while (listCursor.hasNext()) {
                ((Future) listCursor.next()).cancel(mayInterrupt);
            }
        }
    }

    @Override // app.support.FutureBase
    public final void interruptTask() {
        FinalizerRunner finalizerRunner = this.finalizer;
        if (finalizerRunner != null) {
            finalizerRunner.interrupt();
        }
    }

    @Override // app.support.FutureBase
    public final String pendingToString() {
        ImmutableList immutableList = this.futures;
        if (immutableList != null) {
            // While pending, the description lists the input futures; once they are released, it
            // falls back to the base text.
            return "futures=" + immutableList;
        }
        return super.pendingToString();
    }

    public final void handleAllCompleted(FutureCollection futureCollection) {
        // The decrement is atomic, so when inputs complete on different threads exactly one of
        // them sees zero.
        int remaining = remainingCounter.decrementAndGet(this);
        Preconditions.checkState(remaining >= 0, "Less than 0 remaining futures");
        if (remaining == 0) {
            if (futureCollection != null) {
                Iterator it = futureCollection.futureIterator();
                while (it.hasNext()) {
                    Future future = (Future) it.next();
                    // Cancelled inputs are skipped. For the others, getDone surfaces any failure,
                    // and an ExecutionException is unwrapped to its cause before being handled.
                    if (!future.isCancelled()) {
                        try {
                            Futures.getDone(future);
                        } catch (ExecutionException e) {
                            handleInputFailure(e.getCause());
                        } catch (Throwable th) {
                            handleInputFailure(th);
                        }
                    }
                }
            }
            this.seenFailures = null;
            FinalizerTask finalizerTask = this.finalizer;
            if (finalizerTask != null) {
                try {
                    finalizerTask.executor.getClass();
                    finalizerTask.run();
                } catch (RejectedExecutionException e) {
                    finalizerTask.combiner.setException(e);
                }
            }
            CompletionState completionState = CompletionState.ALL_INPUT_FUTURES_PROCESSED;
            completionState.getClass();
            this.futures = null;
            if (completionState == CompletionState.OUTPUT_FUTURE_DONE) {
                this.finalizer = null;
            }
        }
    }

    public final void handleInputFailure(Throwable th) {
        // getClass() throws at once on a null throwable.
        th.getClass();
        // Only Error instances are logged, at SEVERE; any other failure passes through here
        // without a log entry.
        if (th instanceof Error) {
            logger.get().log(Level.SEVERE, th instanceof Error ? "Input Future failed with Error" : "Got more than one input Future failure. Logging failures after the first", th);
        }
    }
}
