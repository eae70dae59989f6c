package coroutine;

public final class UndispatchedCoroutine extends J3.r_2 {
    private volatile boolean threadLocalIsSet;

    public final ThreadLocal contextHolder = new ThreadLocal();

    public UndispatchedCoroutine(m3.c_2 continuation, m3.h coroutineContext) {
        // The unconfined element is added only when absent, so it never appears twice in the
        // context.
        super(continuation, (coroutineContext.get(UnconfinedDispatcher.instance) == null ? coroutineContext.plus(UnconfinedDispatcher.instance) : coroutineContext));
        // Unless the caller runs on an event loop, the thread context is updated now and saved, so
        // completion can restore it.
        if (!(continuation.getContext().get(m3.d.b) instanceof EventLoopBase)) {
            Object objL = J3.a_2.l(coroutineContext, null);
            J3.a_2.g(coroutineContext, objL);
            setContext(coroutineContext, objL);
        }
    }

    /**
     * Returns false only when a context was saved and has since been taken; the entry for this
     * thread is always removed.
     */
    public final boolean checkAndClearContext() {
        boolean z4 = this.threadLocalIsSet && this.contextHolder.get() == null;
        this.contextHolder.remove();
        return !z4;
    }

    public final void setContext(m3.h coroutineContext, Object obj) {
        // The flag stays true after the entry is removed, which lets checkAndClearContext tell a
        // taken entry from one never set.
        this.threadLocalIsSet = true;
        this.contextHolder.set(new i3.e_2(coroutineContext, obj));
    }

    @Override
    public final void j(Object obj) {
        UndispatchedCoroutine undispatchedCoroutineP;
        // The saved context is applied once before resuming and then dropped, so it cannot be
        // restored twice.
        if (this.threadLocalIsSet) {
            i3.e_2 pair = (i3.e_2) this.contextHolder.get();
            if (pair != null) {
                J3.a_2.g((m3.h) pair.b, pair.c);
            }
            this.contextHolder.remove();
        }
        Object objK = ResultBox.toState(obj);
        m3.c_2 continuation = this.e;
        m3.h context = continuation.getContext();
        Object objL = J3.a_2.l(context, null);
        // The owning undispatched coroutine is looked up only when the context actually changed.
        if (objL != J3.a_2.d_4) {
            undispatchedCoroutineP = ResultBox.updateUndispatchedCompletion(continuation, context, objL);
        } else {
            undispatchedCoroutineP = null;
        }
        try {
            this.e.resumeWith(objK);
        } finally {
            // Restore the thread context unless another undispatched coroutine still owns it.
            if (undispatchedCoroutineP == null || undispatchedCoroutineP.checkAndClearContext()) {
                J3.a_2.g(context, objL);
            }
        }
    }
}
