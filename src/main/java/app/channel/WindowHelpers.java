/*
 * Fixed-value setters for display-cutout layout, animated drawable repeats and text line height,
 * each writing one platform setting on the object passed in.
 */
package app.channel;

import android.graphics.drawable.AnimatedImageDrawable;
import android.view.WindowManager;
import android.widget.TextView;

/** Static wrappers for window, drawable and text view settings with fixed values. */
public abstract class WindowHelpers {

    /** `WindowManager.LayoutParams.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS`. */
    public static void allowCutoutAlways(WindowManager.LayoutParams params) {
        // ALWAYS lets the window extend into the cutout on every edge, while SHORT_EDGES allows it
        // only on the short edges; either assignment takes effect once the params are applied to
        // the window.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    /** `AnimatedImageDrawable.setRepeatCount(0)`. */
    public static void disableRepeat(AnimatedImageDrawable drawable) {
        // A repeat count of 0 plays the animation once with no repeats.
        drawable.setRepeatCount(0);
    }

    /** `WindowManager.LayoutParams.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES`. */
    public static void allowCutoutShortEdges(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** `TextView.setLineHeight(10)`. */
    public static void setCompactLineHeight(TextView view) {
        // This int overload takes pixels and sets the distance between baselines, so 10 means 10
        // px at any screen density.
        view.setLineHeight(10);
    }
}
