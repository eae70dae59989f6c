package app.channel;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class BoundsUpdateTask implements Runnable {
    public final int rawBottom;
    public final int rawLeft;
    public final int rawRight;
    public final int rawTop;
    public final FloatingWindowServiceV8 service;

    public BoundsUpdateTask(FloatingWindowServiceV8 floatingWindowServiceV8, int i5, int i6, int i7, int i8) {
        this.service = floatingWindowServiceV8;
        this.rawLeft = i5;
        this.rawTop = i6;
        this.rawRight = i7;
        this.rawBottom = i8;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z4 = FloatingWindowServiceV8.serviceRunning;
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        FloatingRect floatingRectCurrentBounds = floatingWindowServiceV8.currentBounds();
        // Returns without scheduling anything when currentBounds is null.
        if (floatingRectCurrentBounds == null) {
            return;
        }
        // rawLeft and rawTop are bounded by the width and height limits, and rawRight and
        // rawBottom by the position limits.
        int iC = kotlin.ranges.RangesKt.coerceIn(this.rawLeft, floatingWindowServiceV8.minWindowWidth, floatingWindowServiceV8.screenWidth);
        int iC2 = kotlin.ranges.RangesKt.coerceIn(this.rawTop, floatingWindowServiceV8.minWindowHeight, floatingWindowServiceV8.screenHeight);
        int minWidth = floatingWindowServiceV8.minWindowWidth;
        // The upper bound is raised to at least minWidth, so the range is never inverted when
        // screenWidth is smaller.
        int iC3 = kotlin.ranges.RangesKt.coerceIn(iC, minWidth, Math.max(minWidth, floatingWindowServiceV8.screenWidth));
        int minHeight = floatingWindowServiceV8.minWindowHeight;
        int iC4 = kotlin.ranges.RangesKt.coerceIn(iC2, minHeight, Math.max(minHeight, floatingWindowServiceV8.screenHeight));
        // The window must stay fully inside the available area.
        int iCoerceAtLeast = floatingWindowServiceV8.screenWidth - iC3;
        // For example, screenWidth 1080 and width 400 give x an upper bound of 680; a width above
        // screenWidth gives 0.
        if (iCoerceAtLeast < 0) {
            iCoerceAtLeast = 0;
        }
        int iCoerceAtLeast2 = floatingWindowServiceV8.screenHeight - iC4;
        if (iCoerceAtLeast2 < 0) {
            iCoerceAtLeast2 = 0;
        }
        int posX = kotlin.ranges.RangesKt.coerceIn(this.rawRight, 0, iCoerceAtLeast);
        int posY = kotlin.ranges.RangesKt.coerceIn(this.rawBottom, 0, iCoerceAtLeast2);
        FloatingRect targetBounds = new FloatingRect(posX, posY, iC3, iC4);
        // Moves and resizes below their thresholds are ignored, and only a size change passes
        // force=true.
        boolean z8 = Math.abs(posX - floatingRectCurrentBounds.posX) >= floatingWindowServiceV8.moveThreshold
                || Math.abs(posY - floatingRectCurrentBounds.posY) >= floatingWindowServiceV8.moveThreshold;
        boolean z10 = false;
        if (Math.abs(iC3 - floatingRectCurrentBounds.width) >= floatingWindowServiceV8.resizeThreshold
                || Math.abs(iC4 - floatingRectCurrentBounds.height) >= floatingWindowServiceV8.resizeThreshold) {
            z10 = true;
        }
        if (z8 || z10) {
            floatingWindowServiceV8.scheduleApply(targetBounds, z10);
        }
    }
}
