package com.lorradex.bridge;

import android.util.SparseArray;

import java.util.function.Function;

/**
 * 将消息中携带的回调对象转为 Function
 */
public final class FunctionConverter {

    private FunctionConverter() {
    }

    /** Returns the object as a message callback, or null when it is not a Function. */
    @SuppressWarnings("unchecked")
    public static Function<SparseArray<Object>, Object> toFunction(Object callback) {
        return callback instanceof Function ? (Function<SparseArray<Object>, Object>) callback : null;
    }
}
