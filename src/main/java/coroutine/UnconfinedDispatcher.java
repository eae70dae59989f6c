/*
 * Singleton context element that is also its own key, so a context lookup with instance finds it.
 * get, minusKey and plus behave as for any single element by delegating to Element.DefaultImpls.
 */
package coroutine;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;

public final class UnconfinedDispatcher implements CoroutineContext.Element, CoroutineContext.Key {
    public static final UnconfinedDispatcher instance = new UnconfinedDispatcher();

    @Override // CoroutineContext
    public final Object fold(Object initial, Function2 operation) {
        // As a single element, fold applies the operation once, to the initial value and this
        // element.
        return operation.invoke(initial, this);
    }

    @Override // CoroutineContext
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override // CoroutineContext.Element
    public final CoroutineContext.Key getKey() {
        // Returning itself as the key lets the one instance serve as both the lookup key and the
        // element.
        return this;
    }

    @Override // CoroutineContext
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override // CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
