/*
 * Computes one value for the service, chosen by classId. Id 0 opens the private preferences file
 * floating_window_v8_store, and any other id returns one dp in pixels.
 */
package app.channel;

import android.content.Context;

import com.example.qingcheng.FloatingWindowServiceV8;

import kotlin.jvm.functions.Function0;

public final class LazyValue implements Function0 {
    public final int classId;
    public final FloatingWindowServiceV8 service;

    public LazyValue(FloatingWindowServiceV8 floatingWindowServiceV8, int classId) {
        this.classId = classId;
        this.service = floatingWindowServiceV8;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        switch (this.classId) {
            case 0:
                return floatingWindowServiceV8.getSharedPreferences("floating_window_v8_store", Context.MODE_PRIVATE);
            default:
                // If dpToPx(1) returns 0 or less, max still yields 1, so the result is always at
                // least one pixel.
                return Integer.valueOf(Math.max(1, floatingWindowServiceV8.dpToPx(1)));
        }
    }
}
