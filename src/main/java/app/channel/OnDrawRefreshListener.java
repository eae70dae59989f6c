/*
 * Tells the service its window is ready when a frame is drawn while the service is active.
 */
package app.channel;

import android.view.ViewTreeObserver;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class OnDrawRefreshListener implements ViewTreeObserver.OnDrawListener {
    public final FloatingWindowServiceV8 service;

    public OnDrawRefreshListener(FloatingWindowServiceV8 floatingWindowServiceV8) {
        this.service = floatingWindowServiceV8;
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        if (FloatingWindowServiceV8.active) {
            FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
            // Once windowReady is true, draws return at once; until then, every draw while active
            // calls notifyWindowReady again.
            if (floatingWindowServiceV8.windowReady) {
                return;
            }
            floatingWindowServiceV8.notifyWindowReady();
        }
    }
}
