/*
 * Dispatches action requests packed in a SparseArray to a MediationAdDislike. apply casts its
 * argument and calls handle, which converts the array into a ValueSet and chooses an action by the
 * integer stored under key -99999987.
 */
package com.lorradex.dislike;

import android.util.SparseArray;

import com.lorradex.bridge.FunctionConverter;
import com.lorradex.values.ValueSetBuilder;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdDislike;

import java.util.function.Function;

/**
 * dislike 操作分发
 */
@SuppressWarnings("unchecked")
public class DislikeActionHandler implements Function {

    private final MediationAdDislike dislike;

    public DislikeActionHandler(MediationAdDislike dislike) {
        this.dislike = dislike;
    }

    @Override
    public Object apply(Object o) {
        return handle((SparseArray) o);
    }

    public Object handle(SparseArray<Object> args) {
        // Without a dislike instance every request is ignored; every path returns null.
        if (dislike == null) {
            return null;
        }
        ValueSet set = ValueSetBuilder.from(args).build();
        switch (set.intValue(-99999987)) {
            case 270032 -> {
                // 展示 dislike 弹窗
                dislike.showDislikeDialog();
            }
            // The object under key 0 is converted to a function and wrapped in a
            // DislikeCallbackAdapter, so later dislike events reach that function as SparseArrays.
            case 270033 -> {
                // 设置 dislike 回调
                dislike.setDislikeCallback(new DislikeCallbackAdapter(FunctionConverter.toFunction(set.objectValue(0, Object.class))));
            }
            default -> {
            }
        }
        return null;
    }
}
