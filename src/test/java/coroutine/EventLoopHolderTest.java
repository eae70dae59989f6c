/*
 * Checks that EventLoopHolder.current() keeps one EventLoop per thread: repeated calls on the test
 * thread return the same instance, and a call on a second thread returns a different one.
 */
package coroutine;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.EventLoop;
import org.junit.Test;

public class EventLoopHolderTest {
    @Test
    public void oneLoopPerThread() throws InterruptedException {
        EventLoop mine = EventLoopHolder.current();
        assertSame(mine, EventLoopHolder.current());
        AtomicReference<EventLoop> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(EventLoopHolder.current()));
        thread.start();
        // The 5-second bound keeps a stuck thread from hanging the test.
        thread.join(5000);
        assertNotSame(mine, other.get());
    }
}
