/*
 * Checks UndispatchedCoroutine's handling of thread-context elements, where
 * asContextElement(local, v) makes the ThreadLocal hold v while that context is active. A caller
 * continuation whose context sets "caller" is wrapped in an UndispatchedCoroutine with an extra
 * element that sets "inner". resumeWith must run the caller continuation under its own value and
 * then leave the thread with the "outer" value it had at construction. The second test checks that
 * UnconfinedDispatcher serves as its own context key.
 */
package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.ThreadContextElementKt;
import org.junit.Test;

public class UndispatchedCoroutineTest {
    private final ThreadLocal<String> local = new ThreadLocal<>();
    private String seen;
    private Object result;

    @Test
    public void resumesInContinuationContextAndRestoresSavedOne() {
        local.set("outer");
        CoroutineContext callerContext = ThreadContextElementKt.asContextElement(local, "caller");
        Continuation<Object> uCont = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return callerContext;
            }

            @Override
            public void resumeWith(Object value) {
                seen = local.get();
                result = value;
            }
        };
        UndispatchedCoroutine coroutine = new UndispatchedCoroutine(uCont, ThreadContextElementKt.asContextElement(local, "inner"));
        // The constructor only saves the thread state; the thread keeps its own value.
        assertEquals("outer", local.get());
        // The coroutine's context holds the dispatcher, found by using the instance itself as the
        // key.
        assertSame(UnconfinedDispatcher.instance, coroutine.getContext().get(UnconfinedDispatcher.instance));
        local.set("inner"); // the undispatched block runs in the coroutine's context
        coroutine.resumeWith("v");
        // The caller continuation ran with "caller" in place, not the "inner" value active just
        // before.
        assertEquals("caller", seen);
        assertEquals("v", result);
        // After resumption the thread holds "outer" again, replacing the "inner" set above.
        assertEquals("outer", local.get());
    }

    @Test
    public void unconfinedDispatcherIsItsOwnKey() {
        CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(UnconfinedDispatcher.instance);
        assertSame(UnconfinedDispatcher.instance, context.get(UnconfinedDispatcher.instance));
        // Removing that key leaves the empty context, since the dispatcher was its only element.
        assertSame(EmptyCoroutineContext.INSTANCE, context.minusKey(UnconfinedDispatcher.instance));
    }
}
