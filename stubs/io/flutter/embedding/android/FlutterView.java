// Stand-in for Flutter's FlutterView: a plain view that remembers the engine it shows and takes every touch while attached to it.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine attachedEngine;

    public FlutterView(Context context) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        attachedEngine = engine;
    }

    public void detachFromFlutterEngine() {
        attachedEngine = null;
    }

    /** Takes every touch while an engine is attached, as Flutter's view does when it hands the pointers to Dart. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attachedEngine != null || super.onTouchEvent(event);
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return attachedEngine;
    }
}
