/*
 * Two singleton context keys. Each is a separate object, so an element stored under one is not
 * found under the other.
 */
package coroutine;

public final class CoroutineKeys implements kotlin.coroutines.CoroutineContext.Key {
    public static final CoroutineKeys firstKey = new CoroutineKeys();
    public static final CoroutineKeys secondKey = new CoroutineKeys();
}
