/*
 * Sets the floating window's corner radius from a dp value. A negative value becomes 0, and the
 * result is multiplied by the display density. The pixel value is stored on the service, and the
 * floating view's outline is invalidated so the new radius is used. For example, 12 dp at density
 * 2.75 gives 33 px.
 */
package app.channel;

import android.view.View;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class CornerRadiusTask implements Runnable {
    public final float radiusDp;
    public final FloatingWindowServiceV8 service;

    public CornerRadiusTask(FloatingWindowServiceV8 floatingWindowServiceV8, float value) {
        this.service = floatingWindowServiceV8;
        this.radiusDp = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        float value = this.radiusDp;
        if (value < 0.0f) {
            value = 0.0f;
        }
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        float radiusPx = value * floatingWindowServiceV8.getResources().getDisplayMetrics().density;
        if (radiusPx < 0.0f) {
            radiusPx = 0.0f;
        }
        floatingWindowServiceV8.cornerRadius = radiusPx;
        View view = floatingWindowServiceV8.floatingView;
        if (view != null) {
            view.invalidateOutline();
        }
    }
}
