/*
 * Keeps one event loop per thread in a ThreadLocal, so each thread that calls current gets its own
 * loop.
 */
package coroutine;

import kotlinx.coroutines.BlockingEventLoop;
import kotlinx.coroutines.EventLoop;

public abstract class EventLoopHolder {
    public static final ThreadLocal loopStorage = new ThreadLocal();

    // Returns this thread's event loop, creating it on first use.
    public static final EventLoop current() {
        ThreadLocal threadLocal = loopStorage;
        EventLoop eventLoop = (EventLoop) threadLocal.get();
        if (eventLoop != null) {
            return eventLoop;
        }
        // The new loop is bound to the calling thread and stored, so later calls on the same
        // thread return this same instance.
        BlockingEventLoop threadEventLoop = new BlockingEventLoop(Thread.currentThread());
        threadLocal.set(threadEventLoop);
        return threadEventLoop;
    }
}
