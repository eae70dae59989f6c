/*
 * Routes touches on a floating window owned by FloatingWindowServiceV8 and turns them into window
 * moves, edge resizes and pinch scaling. onInterceptTouchEvent classifies each press on
 * ACTION_DOWN or ACTION_POINTER_DOWN and sets the gesture flags and start bounds. onTouchEvent
 * then reads that state on ACTION_MOVE, builds a new FloatingRect and passes it to
 * service.clearPendingAndApply only when it differs from the current bounds. Current bounds are
 * taken from service.pendingBounds first and service.currentBounds() second. Any up, cancel or
 * pointer-up clears the shared state.
 */
package app.channel

import android.content.Context
import android.os.Build
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.example.qingcheng.FloatingWindowServiceV8
import kotlin.math.hypot
import kotlin.math.roundToInt

class FloatingTouchLayout(
    private val service: FloatingWindowServiceV8,
    context: Context,
) : FrameLayout(context) {
    /**
     * Used for the default drag threshold and, at a quarter of its value, for the threshold near
     * the right side.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var moving = false
    private var scaling = false
    private var edgeDragging = false
    /**
     * -1 for the bottom-left handle and 1 for the bottom-right one, as returned by getEdgeAt; 0
     * when no edge drag is active.
     */
    private var edgeSide = 0
    /**
     * Set on ACTION_DOWN when the press lands on a control zone. While it is set, a move never
     * starts a window drag, so the children keep the touch.
     */
    private var inDragZone = false
    private var outsideDragZone = false
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Ids instead of indexes, so the same fingers are followed when other pointers change the
     * index order.
     */
    private var pointerId1 = -1
    private var pointerId2 = -1
    private var dragStartBounds = FloatingRect(0, 0, 0, 0)
    private var edgeStartBounds = FloatingRect(0, 0, 0, 0)
    private var pinchStartBounds = FloatingRect(0, 0, 0, 0)
    private var startSpan = 0f
    /**
     * The pinch centre as a fraction of the window, from 0 to 1. Scaling keeps this point of the
     * window under the fingers.
     */
    private var anchorX = 0.5f
    private var anchorY = 0.5f
    /**
     * While set, a growing pinch keeps savedWidth × savedHeight instead of the computed size.
     */
    private var snapToEdge = false
    private var savedWidth = 0
    private var savedHeight = 0
    /**
     * Resolved on first use, so service.dpToPx is not called while the view is being constructed.
     */
    private val edgeToleranceLazy = lazy { service.dpToPx(18) }
    private val horizontalEdgeTolerancePx: Int get() = edgeToleranceLazy.value
    /**
     * Returns false unless the service is in uiPriorityMode or has settings or the panel open. So
     * the centre zone only exists while those UIs are shown.
     */
    private fun isInCenterArea(x: Float, y: Float, viewWidth: Int, viewHeight: Int): Boolean {
        if (!service.uiPriorityMode && !service.settingsOpen && !service.panelOpen) return false
        val w = viewWidth.toFloat()
        val h = viewHeight.toFloat()
        // 置中操作区只覆盖画面的一部分。
        val minCenterWidth = minOf(service.dpToPx(210).toFloat(), w)
        val maxCenterWidth = maxOf(minCenterWidth, minOf(w, service.dpToPx(360).toFloat()))
        val minCenterHeight = minOf(service.dpToPx(180).toFloat(), h)
        val maxCenterHeight = maxOf(minCenterHeight, minOf(h, service.dpToPx(400).toFloat()))
        // Example: w = 1000 px, with the dp limits coming to 420 and 720 px. 0.82 × 1000 = 820 is
        // held to 720, so left = 140 and the zone spans x 140..860.
        val centerWidth = (w * 0.82f).coerceIn(minCenterWidth, maxCenterWidth)
        val centerHeight = (h * 0.74f).coerceIn(minCenterHeight, maxCenterHeight)
        val left = ((w - centerWidth) / 2f).coerceAtLeast(0f)
        val top = ((h - centerHeight) / 2f).coerceAtLeast(0f)
        return x in left..(left + centerWidth) && y in top..(top + centerHeight)
    }

    /**
     * Works in dp. Both the view size and the touch point are divided by density, so the zone
     * keeps its size in dp across screens.
     */
    private fun isInResizeZone(x: Float, y: Float, viewWidth: Int, viewHeight: Int): Boolean {
        // 缩放控制区域
        val density = resources.displayMetrics.density.coerceAtLeast(1f)
        val dpWidth = viewWidth / density
        val dpHeight = viewHeight / density
        // Example: a 400×300 dp view gives base 300, buttonSize 30, handle 16.5 and handleOffset
        // 19.5, so extent = 7.5 + 34.8 + 12 + 60 + 3.2 = 117.5.
        val base = minOf(dpWidth, dpHeight).coerceIn(120f, 1400f)
        val buttonSize = (base * 0.10f).coerceIn(22f, 32f)
        val edgeInset = (base * 0.025f).coerceIn(4f, 10f)
        val buttonSpacing = (base * 0.018f).coerceIn(3f, 8f)
        val cluster = (buttonSize * 2f).coerceIn(42f, 60f) * 0.58f
        val detail = buttonSpacing * 0.72f
        val handle = (buttonSize * 0.55f).coerceIn(12f, 18f)
        val handleOffset = (buttonSize * 0.65f).coerceIn(14f, 22f)

        val extent = (edgeInset
            + cluster.coerceIn(24f, 42f)
            + 12f
            + (buttonSize * 2.3f).coerceIn(42f, 60f)
            + detail.coerceIn(1.4f, 3.2f))
        // Continuing the example, left = 101 and right = 299. The zone is a bottom strip inset
        // from both sides by extent, widened by handle.
        val left = (extent - handle).coerceAtLeast(0f)
        val right = (dpWidth - extent + handle).coerceAtMost(dpWidth)
        // For 300 dp height: 300 − (39.6 + 6) − 19.5 = 234.9, so the zone covers y 234.9..300. A
        // negative value is raised to 0 on the next line.
        val bottom = dpHeight - ((buttonSize * 1.32f).coerceIn(28f, 52f) + 6f) - handleOffset
        val top = if (bottom < 0f) 0f else bottom

        val px = x / density
        val py = y / density
        // right > left fails on views too narrow for both insets, and then no resize zone exists.
        return right > left && px in left..right && py in top..dpHeight
    }

    /**
     * True only when the window reaches within the tolerance of both the left and right screen
     * sides, that is when it spans almost the whole width.
     */
    private fun isAtHorizontalEdge(bounds: FloatingRect): Boolean =
        bounds.posX <= horizontalEdgeTolerancePx && bounds.posX + bounds.width >= service.screenWidth - horizontalEdgeTolerancePx

    // 把尺寸限制在最小值与屏幕尺寸之间，并让位置留在屏幕内。
    private fun fittedBounds(posX: Int, posY: Int, width: Int, height: Int): FloatingRect {
        // Example: on a 1080 px wide screen, a 1200 px width becomes 1080 and posX is held to
        // 0..0. If the minimum is larger than the screen, the minimum wins and posX is held at 0.
        val fittedWidth = width.coerceIn(service.minWindowWidth, maxOf(service.minWindowWidth, service.screenWidth))
        val fittedHeight = height.coerceIn(service.minWindowHeight, maxOf(service.minWindowHeight, service.screenHeight))
        return FloatingRect(
            posX.coerceIn(0, (service.screenWidth - fittedWidth).coerceAtLeast(0)),
            posY.coerceIn(0, (service.screenHeight - fittedHeight).coerceAtLeast(0)),
            fittedWidth,
            fittedHeight,
        )
    }

    /**
     * Works in raw pixels, unlike isInResizeZone. Returns -1 for a hit near the bottom-left
     * corner, 1 near the bottom-right and 0 elsewhere. The left test runs first, so it wins if the
     * two ranges overlap.
     */
    private fun getEdgeAt(x: Float, y: Float): Int {
        val viewWidth = width.takeIf { it > 0 } ?: (service.currentBounds()?.width ?: 0)
        val viewHeight = height.takeIf { it > 0 } ?: (service.currentBounds()?.height ?: 0)
        if (viewWidth <= 0 || viewHeight <= 0) return 0
        // 边缘拖动区域随尺寸比例变动：短边越大，命中范围也越大。
        val base = minOf(viewWidth, viewHeight).toFloat().coerceIn(120f, 1400f)
        val diameter = ((base * 0.10f).coerceIn(22f, 32f) * 0.56f).coerceIn(12f, 18f)
        val padding = (base * 0.025f).coerceIn(4f, 10f)
        val trackSize = ((diameter * 1.12f).coerceIn(14f, 22f) + 5f).coerceIn(18f, 26f) + 4f
        // slop is 1.5 × trackSize, so the hit box is four track sizes across. Example with a
        // 600×400 view: trackSize ≈ 29.07 and slop ≈ 43.6, giving x −41.1..75.2 and y
        // 324.8..441.1.
        val slop = (4f * trackSize - trackSize) / 2f
        val inset = (padding * 0.25f).coerceIn(2f, 6f)
        val minX = inset - slop
        val maxX = inset + trackSize + slop
        val top = viewHeight - inset
        val minY = top - trackSize - slop
        val maxY = top + slop
        if (!(y < minY) && !(y > maxY)) {
            if (x in minX..maxX) return -1
            val rightEdge = viewWidth - inset
            if (x in (rightEdge - trackSize - slop)..(rightEdge + slop)) return 1
        }
        return 0
    }

    /**
     * Returns true to take over the gesture. That happens for a bottom edge handle on down, for
     * any second finger that is allowed to pinch, and once a single-finger move passes the drag
     * threshold.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val event = ev ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                pointerId1 = event.getPointerId(0)
                pointerId2 = -1
                val edge = getEdgeAt(event.x, event.y)
                // Edge resizing is possible only when unlocked and while controls, the panel or
                // settings are shown. In other cases the press goes on to the zone checks below.
                if (edge != 0 && !service.locked && (service.controlsVisible || service.panelOpen || service.settingsOpen)) {
                    // Edge and pinch gestures start from pending bounds if any, so they continue
                    // from the last applied position. With no bounds at all the gesture is not
                    // intercepted.
                    val current = service.pendingBounds ?: service.currentBounds() ?: return false
                    edgeStartBounds = current; edgeSide = edge; edgeDragging = true; moving = false; scaling = false
                    inDragZone = false; outsideDragZone = false
                    return true
                }
                // 判断按下位置是否落在操作区域内；落在其中时不拖动窗口。
                val vw = width.takeIf { it > 0 } ?: (service.currentBounds()?.width ?: 0)
                val vh = height.takeIf { it > 0 } ?: (service.currentBounds()?.height ?: 0)
                inDragZone = if (vw > 0 && vh > 0) {
                    isInCenterArea(event.x, event.y, vw, vh) ||
                    !((!service.pausedMode || !service.controlsVisible || service.locked) &&
                    (!service.pausedMode || service.controlsVisible || service.locked) &&
                    (!service.controlsVisible && !service.pausedMode ||
                        getEdgeAt(event.x, event.y) == 0 && (service.locked || !isInResizeZone(event.x, event.y, vw, vh)) &&
                        !(event.x >= vw - service.dpToPx(70)) &&
                        (!service.controlsVisible || service.locked || !(event.y >= vh - service.dpToPx(66)))))
                } else false
                // Clears the flag again unless the press is in the centre area, in the resize zone
                // while unlocked, or on an edge handle while controls are visible and unlocked. An
                // unmeasured view never has a drag zone.
                if (vw <= 0 || vh <= 0 || !isInCenterArea(event.x, event.y, vw, vh) &&
                    (service.locked || !isInResizeZone(event.x, event.y, vw, vh)) &&
                    (!service.controlsVisible || service.locked || getEdgeAt(event.x, event.y) == 0)
                ) inDragZone = false
                // The drag check in ACTION_MOVE needs both flags, and ACTION_UP/CANCEL clears both
                // of them.
                outsideDragZone = !inDragZone
                val nearRight = vw > 0 && event.x >= vw - service.dpToPx(92)
                // dragThreshold is in pixels. Within 92 dp of the right side it
                // drops to a quarter of the touch slop, at least 1: a slop of 24 gives 6.
                service.dragThreshold = if (nearRight) maxOf(1f, touchSlop * 0.25f) else touchSlop.toFloat()
                edgeDragging = false; moving = false; scaling = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A pinch is refused while locked or while settings or the panel are open, and the
                // event is left to the children.
                if (service.locked || service.settingsOpen || service.panelOpen) return false
                if (event.pointerCount < 2) return false
                val current = service.pendingBounds ?: service.currentBounds() ?: return false
                pointerId1 = event.getPointerId(0); pointerId2 = event.getPointerId(1)
                if (event.pointerCount >= 2) {
                    val x1 = getPointerRawX(event, 0); val y1 = getPointerRawY(event, 0)
                    val x2 = getPointerRawX(event, 1); val y2 = getPointerRawY(event, 1)
                    val centerX = (x1 + x2) / 2f; val centerY = (y1 + y2) / 2f
                    pinchStartBounds = current
                    // The span is held to at least 1 px, so the scale divisions in onTouchEvent
                    // never divide by zero.
                    startSpan = hypot((x1 - x2).toDouble(), (y1 - y2).toDouble()).toFloat().coerceAtLeast(1f)
                    anchorX = if (current.width > 0) (((centerX - current.posX) / current.width).coerceIn(0f, 1f)) else 0.5f
                    anchorY = if (current.height > 0) (((centerY - current.posY) / current.height).coerceIn(0f, 1f)) else 0.5f
                    // A window that already spans the width starts in snap mode with its own size
                    // saved, so growing it does not change its size.
                    snapToEdge = isAtHorizontalEdge(current)
                    savedWidth = current.width; savedHeight = current.height
                }
                moving = false; scaling = true; return true
            }
            // A drag starts once the squared distance passes dragThreshold squared. The down point
            // is reset there so the window does not jump by the threshold.
            MotionEvent.ACTION_MOVE -> { if (!moving && !scaling && event.pointerCount == 1 && outsideDragZone && !inDragZone && service.animationEnabled && ((event.rawX - downRawX) * (event.rawX - downRawX) + (event.rawY - downRawY) * (event.rawY - downRawY) > service.dragThreshold * service.dragThreshold)) { downRawX = event.rawX; downRawY = event.rawY; (service.pendingBounds ?: service.currentBounds())?.let { dragStartBounds = it }; moving = true; return true } }
            // Only the zone flags are reset here. The gesture flags are cleared by onTouchEvent
            // once this view owns the touch.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { inDragZone = false; outsideDragZone = false }
        }
        return false
    }

    /**
     * Always returns true, so this layout keeps every event of a gesture it has taken over.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        val event = ev ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Pinch scaling. Example: a 600×338 window, start span 200 and current span 300
                // give scale 1.5, width 900, and height 900 / 1.775 ≈ 507.
                if (scaling && event.pointerCount >= 2) {
                    val current = service.pendingBounds ?: service.currentBounds() ?: return true
                    if (event.pointerCount < 2) return true
                    val i1 = event.findPointerIndex(pointerId1).takeIf { it >= 0 } ?: 0
                    // A missing second id falls back to index 1. If both fall on the same index,
                    // the move is ignored.
                    val i2 = event.findPointerIndex(pointerId2).takeIf { it >= 0 } ?: if (event.pointerCount > 1) 1 else 0
                    if (i1 == i2) return true
                    val x1 = getPointerRawX(event, i1); val y1 = getPointerRawY(event, i1)
                    val x2 = getPointerRawX(event, i2); val y2 = getPointerRawY(event, i2)
                    service.perfStats.scaleMoveCount += 1; service.perfStats.flushPerfLog()
                    val centerX = (x1 + x2) / 2f; val centerY = (y1 + y2) / 2f
                    val span = hypot((x1 - x2).toDouble(), (y1 - y2).toDouble()).toFloat().coerceAtLeast(1f)
                    val scale = span / startSpan
                    // The aspect ratio comes from the pinch start, so rounding does not accumulate
                    // from frame to frame. Height is derived from width, and both are then held to
                    // the screen.
                    val aspectRatio = if (pinchStartBounds.height > 0) pinchStartBounds.width.toFloat() / pinchStartBounds.height else 16f / 9f
                    val targetWidth = (pinchStartBounds.width * scale).roundToInt()
                    val targetHeight = (targetWidth / aspectRatio).roundToInt()
                    val clampedWidth = targetWidth.coerceIn(service.minWindowWidth, service.screenWidth)
                    val clampedHeight = targetHeight.coerceIn(service.minWindowHeight, service.screenHeight)
                    val targetX = (centerX - anchorX * clampedWidth).roundToInt()
                    val targetY = (centerY - anchorY * clampedHeight).roundToInt()
                    var candidate = fittedBounds(targetX, targetY, clampedWidth, clampedHeight)
                    val growing = clampedWidth > current.width || clampedHeight > current.height
                    // The first growing frame whose fitted bounds span the width freezes that
                    // size.
                    if (!snapToEdge && growing && isAtHorizontalEdge(candidate)) { snapToEdge = true; savedWidth = clampedWidth; savedHeight = clampedHeight }
                    // The frozen size is kept until the pinch asks for something smaller in either
                    // dimension. Then snapping is released and the computed size is used.
                    if (snapToEdge && !(clampedWidth < savedWidth || clampedHeight < savedHeight)) {
                        candidate = fittedBounds(
                            (centerX - anchorX * savedWidth).roundToInt(),
                            (centerY - anchorY * savedHeight).roundToInt(),
                            savedWidth, savedHeight)
                    } else if (snapToEdge) snapToEdge = false
                    // Unchanged bounds only count a skip, so no layout is applied.
                    if (candidate == current) { service.perfStats.scaleSkipCount += 1; service.perfStats.flushPerfLog(); return true }
                    service.perfStats.scaleApplyCount += 1; service.perfStats.flushPerfLog()
                    service.clearPendingAndApply(candidate, sizeChanged = candidate.width != current.width || candidate.height != current.height)
                } else if (edgeDragging && event.pointerCount == 1) {
                    val current = service.pendingBounds ?: service.currentBounds() ?: return true
                    val currentIndex = event.findPointerIndex(pointerId1).takeIf { it >= 0 } ?: 0
                    val x = getPointerRawX(event, currentIndex); val y = getPointerRawY(event, currentIndex)
                    val rawDx = x - downRawX
                    val dy = y - downRawY
                    val height = (dy.roundToInt() + edgeStartBounds.height).coerceIn(service.minWindowHeight, service.screenHeight)
                    val nextBounds = if (edgeSide < 0) {
                        val width = (edgeStartBounds.width - rawDx.roundToInt()).coerceIn(service.minWindowWidth, service.screenWidth)
                        // Keeps the right edge fixed. Example: start width 600 and rawDx −50 give
                        // width 650 and posX − 50.
                        fittedBounds(edgeStartBounds.posX + edgeStartBounds.width - width, edgeStartBounds.posY, width, height)
                    } else {
                        val width = (rawDx.roundToInt() + edgeStartBounds.width).coerceIn(service.minWindowWidth, service.screenWidth)
                        fittedBounds(edgeStartBounds.posX, edgeStartBounds.posY, width, height)
                    }
                    if (nextBounds == current) {
                        service.perfStats.recordLayoutSkip()
                        return true
                    }
                    service.clearPendingAndApply(nextBounds, sizeChanged = nextBounds.width != current.width || nextBounds.height != current.height)
                } else if (moving && event.pointerCount == 1) {
                    val current = service.pendingBounds ?: service.currentBounds() ?: return true
                    val idx = event.findPointerIndex(pointerId1).takeIf { it >= 0 } ?: 0
                    val x = getPointerRawX(event, idx)
                    val y = getPointerRawY(event, idx)
                    val next = FloatingRect.`copy$default`(
                        dragStartBounds,
                        dragStartBounds.posX + (x - downRawX).roundToInt(),
                        dragStartBounds.posY + (y - downRawY).roundToInt(), 0, 0, 12
                    ).let(service::clampBounds)
                    if (next == current) {
                        service.perfStats.recordLayoutSkip()
                        return true
                    }
                    service.clearPendingAndApply(next, sizeChanged = false)
                }
                return true
            }
            // A second finger lifting ends every gesture, so a pinch cannot turn into a move.
            // dragThreshold is reset to 0 until the next down sets it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> { moving = false; scaling = false; edgeDragging = false; inDragZone = false; outsideDragZone = false; pointerId1 = -1; pointerId2 = -1; edgeSide = 0; startSpan = 0f; snapToEdge = false; savedWidth = 0; savedHeight = 0; service.dragThreshold = 0f; return true }
        }
        return true
    }

    private companion object {
        /**
         * Before API 29 only the first pointer's raw position is available. Other pointers add
         * their in-view offset from pointer 0, which is exact only when the view is not scaled or
         * rotated.
         */
        fun getPointerRawX(event: MotionEvent, index: Int): Float = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) event.getRawX(index) else event.rawX + (event.getX(index) - event.getX(0))
        fun getPointerRawY(event: MotionEvent, index: Int): Float = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) event.getRawY(index) else event.rawY + (event.getY(index) - event.getY(0))
    }
}
