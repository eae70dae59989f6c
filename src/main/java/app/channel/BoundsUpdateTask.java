/*
 * Turns a requested width, height and position into window bounds, then asks the service to apply
 * them only when they differ enough from the current bounds. Size is clamped between the service's
 * minimum and the screen size. Position is clamped so the window stays inside the screen. The
 * change must reach moveThreshold or resizeThreshold before scheduleApply is called, and nothing
 * happens when the service reports no current bounds.
 */
package app.channel;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class BoundsUpdateTask implements Runnable {
    public final int rawY;
    public final int rawWidth;
    public final int rawX;
    public final int rawHeight;
    public final FloatingWindowServiceV8 service;

    /**
     * Arguments arrive as width, height, x, y, which is not the field order; all four are plain
     * ints, so a swapped call still compiles.
     */
    public BoundsUpdateTask(FloatingWindowServiceV8 floatingWindowServiceV8, int width, int height, int x, int y) {
        this.service = floatingWindowServiceV8;
        this.rawWidth = width;
        this.rawHeight = height;
        this.rawX = x;
        this.rawY = y;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        FloatingRect current = floatingWindowServiceV8.currentBounds();
        if (current == null) {
            return;
        }
        int clampedWidth = kotlin.ranges.RangesKt.coerceIn(this.rawWidth, floatingWindowServiceV8.minWindowWidth, floatingWindowServiceV8.screenWidth);
        int clampedHeight = kotlin.ranges.RangesKt.coerceIn(this.rawHeight, floatingWindowServiceV8.minWindowHeight, floatingWindowServiceV8.screenHeight);
        int minWidth = floatingWindowServiceV8.minWindowWidth;
        // The upper bound is raised to at least minWidth, so the range is never inverted when
        // screenWidth is smaller.
        int width = kotlin.ranges.RangesKt.coerceIn(clampedWidth, minWidth, Math.max(minWidth, floatingWindowServiceV8.screenWidth));
        int minHeight = floatingWindowServiceV8.minWindowHeight;
        int height = kotlin.ranges.RangesKt.coerceIn(clampedHeight, minHeight, Math.max(minHeight, floatingWindowServiceV8.screenHeight));
        // The window must stay fully inside the available area.
        int maxX = floatingWindowServiceV8.screenWidth - width;
        // For example, screenWidth 1080 and width 400 give x an upper bound of 680; a width above
        // screenWidth gives 0.
        if (maxX < 0) {
            maxX = 0;
        }
        int maxY = floatingWindowServiceV8.screenHeight - height;
        if (maxY < 0) {
            maxY = 0;
        }
        // Position is clamped after the final size is known, so the upper bound already reflects
        // the clamped width and height.
        int posX = kotlin.ranges.RangesKt.coerceIn(this.rawX, 0, maxX);
        int posY = kotlin.ranges.RangesKt.coerceIn(this.rawY, 0, maxY);
        FloatingRect targetBounds = new FloatingRect(posX, posY, width, height);
        // Example: with a threshold of 4, moving x from 100 to 103 with y unchanged is ignored,
        // while 100 to 104 counts as a move.
        boolean moved = Math.abs(posX - current.posX) >= floatingWindowServiceV8.moveThreshold
                || Math.abs(posY - current.posY) >= floatingWindowServiceV8.moveThreshold;
        boolean resized = false;
        if (Math.abs(width - current.width) >= floatingWindowServiceV8.resizeThreshold
                || Math.abs(height - current.height) >= floatingWindowServiceV8.resizeThreshold) {
            resized = true;
        }
        // resized is passed on so scheduleApply can tell a size change from a plain move; changes
        // below both thresholds are dropped.
        if (moved || resized) {
            floatingWindowServiceV8.scheduleApply(targetBounds, resized);
        }
    }
}
