/*
 * Exercises DislikeActionHandler, which takes each call as a SparseArray bundle holding an action
 * code under key -99999987 and an optional function under key 0. Action 270032 shows the wrapped
 * MediationAdDislike's dialog and returns null. Action 270033 installs a dislike callback that
 * passes onSelected, onCancel and onShow on to the function as bundles. The anonymous
 * MediationAdDislike counts how often the dialog is shown and captures the callback it is given.
 */
package com.lorradex.dislike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdDislike;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DislikeActionHandlerTest {
    private int shown;
    private IMediationDislikeCallback callback;

    private final MediationAdDislike dislike = new MediationAdDislike() {
        @Override public void showDislikeDialog() { shown++; }
        @Override public void setDislikeCallback(IMediationDislikeCallback c) { callback = c; }
    };

    /**
     * Builds a bundle in the layout the handler reads; the function entry is left out when it is
     * null.
     */
    private static SparseArray<Object> call(int action, Object function) {
        SparseArray<Object> args = new SparseArray<>();
        args.put(-99999987, action);
        if (function != null) args.put(0, function);
        return args;
    }

    @Test
    public void showsDialogAndRelaysEvents() {
        DislikeActionHandler handler = new DislikeActionHandler(dislike);
        assertNull(handler.apply(call(270032, null)));
        assertEquals(1, shown);

        List<SparseArray<Object>> messages = new ArrayList<>();
        // Collects every bundle the handler sends, in order; the boolean from add is the
        // function's result.
        Function<SparseArray<Object>, Object> function = m -> messages.add(m);
        handler.apply(call(270033, function));
        callback.onSelected(2, "not interested");
        callback.onCancel();
        callback.onShow();

        assertEquals(3, messages.size());
        // The event codes in firing order are 268013 for onSelected, 268014 for onCancel and
        // 268015 for onShow, and each bundle also carries Void.class under -99999985.
        int[] types = {268013, 268014, 268015};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], messages.get(i).get(-99999987));
            assertSame(Void.class, messages.get(i).get(-99999985));
        }
        // The onSelected bundle adds the position under key 0 and the reason text under key 1.
        assertEquals(2, messages.get(0).get(0));
        assertEquals("not interested", messages.get(0).get(1));
    }

    @Test
    public void otherActionsAndMissingPartsDoNothing() {
        // Action 1 is neither code, so no dialog is shown and no callback is set.
        new DislikeActionHandler(dislike).apply(call(1, null));
        // A handler with no dislike object returns null for the show action without failing.
        assertNull(new DislikeActionHandler(null).apply(call(270032, null)));
        assertEquals(0, shown);
        assertNull(callback);
        // Without a function a callback is still set.
        new DislikeActionHandler(dislike).apply(call(270033, "not a function"));
        assertNotNull(callback);
    }
}
