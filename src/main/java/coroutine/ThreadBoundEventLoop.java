/*
 * Abstract dispatcher base whose only addition is a static defaultMode, set to 0 when the class
 * loads.
 */
package coroutine;

public abstract class ThreadBoundEventLoop extends kotlinx.coroutines.CoroutineDispatcher {
    public static final int defaultMode;

    static {
        defaultMode = 0;
    }
}
