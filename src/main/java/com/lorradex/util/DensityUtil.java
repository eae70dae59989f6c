/*
 * Converts dp to pixels by the display density, so 10 dp at density 3.0 gives 30 px.
 */
package com.lorradex.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
