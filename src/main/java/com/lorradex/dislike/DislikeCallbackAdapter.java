/*
 * Turns dislike callback events into SparseArray messages passed to one Function. Each event
 * method builds a fresh array and writes its event code (268014 cancel, 268013 selected, 268015
 * show) through SparseArrayUtil with keys -99999987 and -99999985 and Void.class, then applies the
 * function.
 */
package com.lorradex.dislike;

import com.lorradex.util.SparseArrayUtil;

import android.util.SparseArray;

import com.lorradex.values.ValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;

import java.util.function.Function;

/**
 * dislike 回调适配
 */
@SuppressWarnings("unchecked")
public class DislikeCallbackAdapter implements IMediationDislikeCallback {

    private final Function<SparseArray<Object>, Object> callback;

    public DislikeCallbackAdapter(Function<SparseArray<Object>, Object> callback) {
        // A null callback is replaced with ValueSetBuilder.EMPTY_FUNCTION, so the event methods
        // can call apply without a null check.
        this.callback = callback == null ? ValueSetBuilder.EMPTY_FUNCTION : callback;
    }

    @Override
    public void onCancel() {
        SparseArray<Object> responseWrap = new SparseArray<>(1);

        SparseArrayUtil.putTypeAndClass(268014, responseWrap, -99999987, -99999985, Void.class);
        callback.apply(responseWrap);
    }

    @Override
    public void onSelected(int position, String value) {
        SparseArray<Object> responseWrap = new SparseArray<>(3);
        // The selected position and text go under keys 0 and 1 before the event code is added.
        SparseArrayUtil.putIntAndString(position, responseWrap, 0, 1, value);
        SparseArrayUtil.putTypeAndClass(268013, responseWrap, -99999987, -99999985, Void.class);
        callback.apply(responseWrap);
    }

    @Override
    public void onShow() {
        SparseArray<Object> responseWrap = new SparseArray<>(1);
        SparseArrayUtil.putTypeAndClass(268015, responseWrap, -99999987, -99999985, Void.class);
        callback.apply(responseWrap);
    }
}
