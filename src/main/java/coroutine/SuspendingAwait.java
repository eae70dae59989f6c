package coroutine;

import app.media.B4;

public final class SuspendingAwait extends AwaitBase implements CoroutineMarker {
    public SuspendingAwait(boolean z) {
        super(z);
    }

    /**
     * Returns a finished value at once, rethrows a recorded failure, or suspends until completion.
     */
    public final Object awaitValue(m3.c_2 frame) {
        Object objO;
        while (true) {
            Object objHandleCondition = AwaitBase.stateUpdater.get(this);
            if (!(objHandleCondition instanceof SuspendState)) {
                if (objHandleCondition instanceof FailureState) {
                    throw sneakyThrow(((FailureState) objHandleCondition).cause);
                }
                return ResultBox.unboxState(objHandleCondition);
            }
            // A negative result loops back and rereads the state; only a non-negative one
            // suspends.
            if (tryStart(objHandleCondition) >= 0) {
                AwaitResult awaitResult = new AwaitResult(B4.b(frame), this);
                awaitResult.prepare();
                // The handle is registered first because the cancellation hook below is built from
                // it.
                ResumeTask future = ResultBox.registerHandler(this, true, new JobTask(awaitResult, 2));
                awaitResult.onCancellation(new ResumeBinding(future, 2));
                objO = awaitResult.getResult();
                break;
            }
        }
        return objO;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
