package coroutine;

import kotlin.jvm.functions.Function2;

import app.media.s4;

/**
 * Singleton that is both a context element and its own key, so looking it up by the instance finds
 * it.
 */
public final class UnconfinedDispatcher implements m3.f, m3.g {
    public static final UnconfinedDispatcher instance = new UnconfinedDispatcher();

    @Override // m3.h
    public final Object fold(Object obj, Function2 function2) {
        // A single element folds by applying the operation exactly once.
        return function2.invoke(obj, this);
    }

    @Override // m3.h
    public final m3.f get(m3.g key) {
        return s4.a(this, key);
    }

    @Override // m3.f
    public final m3.g getKey() {
        return this;
    }

    @Override // m3.h
    public final m3.h minusKey(m3.g key) {
        return s4.b(this, key);
    }

    @Override // m3.h
    public final m3.h plus(m3.h context) {
        return s4.c(this, context);
    }
}
