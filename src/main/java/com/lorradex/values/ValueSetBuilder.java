package com.lorradex.values;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.function.Function;

/**
 * 由 SparseArray 消息构建 ValueSet
 */
public final class ValueSetBuilder {

    /** A callback that ignores every message. */
    public static final Function<SparseArray<Object>, Object> EMPTY_FUNCTION = args -> null;

    private final SparseArray<Object> values;

    private ValueSetBuilder(SparseArray<Object> values) {
        this.values = values;
    }

    public static ValueSetBuilder from(SparseArray<Object> values) {
        return new ValueSetBuilder(values);
    }

    /** A view over the message: a missing or mistyped key reads as 0 or null. */
    public ValueSet build() {
        final SparseArray<Object> source = values;
        return new ValueSet() {
            @Override
            public int intValue(int key) {
                Object value = source == null ? null : source.get(key);
                return value instanceof Number ? ((Number) value).intValue() : 0;
            }

            @Override
            public <T> T objectValue(int key, Class<T> type) {
                Object value = source == null ? null : source.get(key);
                return type.isInstance(value) ? type.cast(value) : null;
            }
        };
    }
}
