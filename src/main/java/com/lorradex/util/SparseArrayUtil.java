package com.lorradex.util;

import android.util.SparseArray;

/**
 * 回调消息（SparseArray）的填充
 */
public final class SparseArrayUtil {

    private SparseArrayUtil() {
    }

    /** Puts the message type under typeKey and its result class under classKey. */
    public static void putTypeAndClass(int type, SparseArray<Object> array, int typeKey, int classKey, Class<?> resultClass) {
        array.put(typeKey, type);
        array.put(classKey, resultClass);
    }

    /** Puts value under intKey and text under stringKey. */
    public static void putIntAndString(int value, SparseArray<Object> array, int intKey, int stringKey, String text) {
        array.put(intKey, value);
        array.put(stringKey, text);
    }
}
