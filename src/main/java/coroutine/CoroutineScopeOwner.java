package coroutine;

public interface CoroutineScopeOwner {
    /**
     * The context comes from the implementer; the interface adds nothing else.
     */
    m3.h getCoroutineContext();
}
