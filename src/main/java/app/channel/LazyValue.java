package app.channel;

import com.example.qingcheng.FloatingWindowServiceV8;

import kotlin.jvm.functions.Function0;

public final class LazyValue implements Function0 {
    /**
     * Class id 0 yields the preferences store; any other id yields the one-dp size.
     */
    public final int $r8$classId;
    public final FloatingWindowServiceV8 service;

    public LazyValue(FloatingWindowServiceV8 floatingWindowServiceV8, int i5) {
        this.$r8$classId = i5;
        this.service = floatingWindowServiceV8;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        switch (this.$r8$classId) {
            case 0:
                boolean z4 = FloatingWindowServiceV8.serviceRunning;
                // Mode 0 is Context.MODE_PRIVATE.
                return floatingWindowServiceV8.getSharedPreferences("floating_window_v8_store", 0);
            default:
                boolean z5 = FloatingWindowServiceV8.serviceRunning;
                // Never below 1, whatever dpToPx(1) returns.
                return Integer.valueOf(Math.max(1, floatingWindowServiceV8.dpToPx(1)));
        }
    }
}
