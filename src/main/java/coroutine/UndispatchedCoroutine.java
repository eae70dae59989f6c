/*
 * Scope coroutine that resumes its outer continuation uCont with the right thread-local context.
 * The constructor ensures the context holds UnconfinedDispatcher.instance. When the outer
 * continuation's interceptor is not a CoroutineDispatcher, the constructor saves the context and
 * the thread's prior state through setContext. afterResume restores that saved state, installs
 * uCont's context around resumeWith and restores it afterwards. threadLocalIsSet and contextHolder
 * are the state shared by setContext, checkAndClearContext and afterResume.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.Pair;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class UndispatchedCoroutine extends ScopeCoroutine {
    private volatile boolean threadLocalIsSet;

    public final ThreadLocal contextHolder = new ThreadLocal();

    public UndispatchedCoroutine(Continuation continuation, CoroutineContext coroutineContext) {
        // Adds the marker element only when it is missing; a context that already holds it is used
        // unchanged.
        super((coroutineContext.get(UnconfinedDispatcher.instance) == null ? coroutineContext.plus(UnconfinedDispatcher.instance) : coroutineContext), continuation);
        if (!(continuation.getContext().get(ContinuationInterceptor.Key) instanceof CoroutineDispatcher)) {
            // Updating and then at once restoring captures the thread's previous state without
            // leaving the new context installed; afterResume later restores that state.
            Object oldValue = ThreadContextKt.updateThreadContext(coroutineContext, null);
            ThreadContextKt.restoreThreadContext(coroutineContext, oldValue);
            setContext(coroutineContext, oldValue);
        }
    }

    public final boolean checkAndClearContext() {
        // Returns false only when setContext has run and this thread's holder is already empty;
        // the holder is cleared in every case.
        boolean taken = this.threadLocalIsSet && this.contextHolder.get() == null;
        this.contextHolder.remove();
        return !taken;
    }

    public final void setContext(CoroutineContext coroutineContext, Object oldValue) {
        this.threadLocalIsSet = true;
        this.contextHolder.set(new Pair(coroutineContext, oldValue));
    }

    @Override
    public final void afterResume(Object state) {
        kotlinx.coroutines.UndispatchedCoroutine undispatchedCompletion;
        if (this.threadLocalIsSet) {
            // Restores the state saved by setContext on this thread, then removes it so it is
            // restored only once.
            Pair pair = (Pair) this.contextHolder.get();
            if (pair != null) {
                ThreadContextKt.restoreThreadContext((CoroutineContext) pair.getFirst(), pair.getSecond());
            }
            this.contextHolder.remove();
        }
        Object result = CompletionStateKt.recoverResult(state, this.uCont);
        Continuation continuation = this.uCont;
        CoroutineContext context = continuation.getContext();
        Object oldValue = ThreadContextKt.updateThreadContext(context, null);
        // NO_THREAD_ELEMENTS means the context changed nothing on this thread, so no undispatched
        // completion needs to be tracked.
        if (oldValue != ThreadContextKt.NO_THREAD_ELEMENTS) {
            undispatchedCompletion = CoroutineContextKt.updateUndispatchedCompletion(continuation, context, oldValue);
        } else {
            undispatchedCompletion = null;
        }
        try {
            this.uCont.resumeWith(result);
        } finally {
            // Restore the thread context unless another undispatched coroutine still owns it.
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        }
    }
}
