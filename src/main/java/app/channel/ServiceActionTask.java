/*
 * Performs one of five actions on the service, selected by action. Action 0 refreshes the floating
 * view's outline, 1 and 2 resume and pause the danmaku view, and 3 clears it. Any other value
 * applies the pending window bounds. That last case works with scheduleApply through the service's
 * frameScheduled, pendingBounds and pendingForce fields.
 */
package app.channel;

import android.view.View;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class ServiceActionTask implements Runnable {
    public final int action;
    public final FloatingWindowServiceV8 service;

    public ServiceActionTask(FloatingWindowServiceV8 floatingWindowServiceV8, int action) {
        this.action = action;
        this.service = floatingWindowServiceV8;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        switch (this.action) {
            case 0:
                View view = floatingWindowServiceV8.floatingView;
                if (view != null) {
                    view.invalidateOutline();
                }
                break;
            case 1:
                DanmakuView danmakuView = floatingWindowServiceV8.danmakuView;
                if (danmakuView != null) {
                    // Resuming also zeroes lastFrameMs, while pausing in case 2 leaves it as it
                    // is.
                    danmakuView.paused = false;
                    danmakuView.lastFrameMs = 0L;
                }
                break;
            case 2:
                DanmakuView danmakuView2 = floatingWindowServiceV8.danmakuView;
                if (danmakuView2 != null) {
                    danmakuView2.paused = true;
                }
                break;
            case 3:
                DanmakuView danmakuView3 = floatingWindowServiceV8.danmakuView;
                if (danmakuView3 != null) {
                    danmakuView3.clearAll();
                }
                break;
            default:
                // Apply the pending bounds, then reschedule if new bounds arrived meanwhile.
                floatingWindowServiceV8.frameScheduled = false;
                FloatingRect floatingRect = floatingWindowServiceV8.pendingBounds;
                if (floatingRect != null) {
                    boolean force = floatingWindowServiceV8.pendingForce;
                    // Taking and clearing the pending pair before applyBounds means bounds stored
                    // during that call are left for the check below rather than overwritten.
                    floatingWindowServiceV8.pendingBounds = null;
                    floatingWindowServiceV8.pendingForce = false;
                    floatingWindowServiceV8.applyBounds(floatingRect, force);
                    // A non-null value here was stored while applyBounds ran, and it is
                    // rescheduled with its own pendingForce.
                    FloatingRect floatingRect2 = floatingWindowServiceV8.pendingBounds;
                    if (floatingRect2 != null) {
                        floatingWindowServiceV8.scheduleApply(floatingRect2, floatingWindowServiceV8.pendingForce);
                    }
                }
                break;
        }
    }
}
