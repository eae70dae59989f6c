/*
 * Exposes a coroutine context through its single getter, getCoroutineContext.
 */
package coroutine;

public interface CoroutineScopeOwner {
    kotlin.coroutines.CoroutineContext getCoroutineContext();
}
