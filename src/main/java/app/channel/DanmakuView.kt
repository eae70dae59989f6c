/*
 * Draws scrolling and fixed danmaku text onto a transparent TextureView, driven by a Choreographer
 * frame loop. Each frame clears the canvas, moves queued specs from pendingQueue into lanes with
 * layoutDanmakus, then moves and paints activeItems with drawDanmakus. Lane state is kept in
 * parallel arrays indexed by lane: baselines, the rightmost scroll extent, and the wall-clock time
 * at which each lane may take a new item. Items are DanmakuItem objects reused through itemPool,
 * with their fields holding text, color, position, speed and expiry. The loop starts when the
 * surface becomes available, and when the surface is destroyed it stops and clears everything.
 */
package app.channel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.view.Choreographer
import android.view.TextureView
import kotlin.math.max
import kotlin.math.min

/**
 * Self-drawn danmaku overlay.
 */
class DanmakuView(context: Context) : TextureView(context, null, 0), TextureView.SurfaceTextureListener {

    companion object {
        /**
         * Mode values are compared against item.mode, and spec modes outside 0..2 are clamped
         * into this range.
         */
        const val MODE_SCROLL = 0
        const val MODE_TOP = 1
        const val MODE_BOTTOM = 2

        private const val MAX_LANES = 48
        private const val MAX_PENDING = 1600
        private const val MAX_ACTIVE = 560
        /**
         * Integer arithmetic gives 1600 * 58 / 100 = 928. Above this many pending specs, a new
         * scroll item may overlap a busy lane.
         */
        private const val MAX_BACKLOG_FOR_NEW_SCROLL = MAX_PENDING * 58 / 100
    }

    @JvmField
    val pendingQueue = ArrayDeque<DanmakuSpec>(MAX_PENDING)
    /**
     * Guarded by its own monitor in every method that walks or mutates it, and likewise for
     * pendingQueue.
     */
    val activeItems = ArrayList<DanmakuItem>(MAX_ACTIVE)
    /**
     * Reset items come back here so that each new danmaku reuses an object rather than allocating
     * one. The pool is capped at MAX_ACTIVE.
     */
    private val itemPool = ArrayDeque<DanmakuItem>(MAX_ACTIVE)

    /**
     * For scroll lanes, holds the right edge of the furthest-right item, or an estimate after a
     * placement. Empty lanes hold -Float.MAX_VALUE so that they always pass the space check.
     */
    private val laneRight = FloatArray(MAX_LANES)
    val laneY = FloatArray(MAX_LANES)
    /**
     * Times in System.currentTimeMillis terms before which a lane may not accept a new item, with
     * one array per mode.
     */
    private val scrollLaneExpiry = LongArray(MAX_LANES)
    private val topLaneExpiry = LongArray(MAX_LANES)
    private val bottomLaneExpiry = LongArray(MAX_LANES)

    /**
     * Prevents posting a second frame callback when the surface becomes available again.
     */
    var frameCallbackPosted = false
    @JvmField
    var lastFrameMs = 0L

    private var surfaceAvailable = false
    var overlapAllowed = false
    @JvmField
    var paused = false

    var danmakuVisible: Boolean = true
        set(value) {
            field = value
            // Hiding drops both active and pending danmaku, so nothing queued reappears when
            // visibility returns.
            if (!value) clearAll()
        }

    var textSize = 14f * resources.displayMetrics.scaledDensity
    var staticDuration = 10f
    var opacity = 0.92f
    var laneAreaRatio = 0.2f
    var speedFactor = 1f
    var lineSpacing = 1.2f
    var strokeWidth = 2f

    val maskRects = ArrayList<RectF>(3)

    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = this@DanmakuView.textSize
        style = Paint.Style.FILL
    }

    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = this@DanmakuView.textSize
        style = Paint.Style.STROKE
        strokeWidth = this@DanmakuView.strokeWidth
    }

    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    fun clearAll() {
        // Each active item goes back to the pool before the list is cleared. The lane arrays are
        // zeroed afterwards so that every lane reads as free.
        synchronized(activeItems) {
            activeItems.forEach { recycleItem(it) }
            activeItems.clear()
        }
        synchronized(pendingQueue) {
            pendingQueue.clear()
        }
        laneRight.fill(0f)
        laneY.fill(0f)
        java.util.Arrays.fill(scrollLaneExpiry, 0L)
        java.util.Arrays.fill(topLaneExpiry, 0L)
        java.util.Arrays.fill(bottomLaneExpiry, 0L)
    }

    /** Moves up to [maxNew] pending danmaku into free lanes; stops at the first one that finds no lane. */
    fun layoutDanmakus(maxNew: Int) {
        if (maxNew <= 0) return
        val lanes = computeLaneCount()
        if (lanes <= 0) return
        // Recomputes laneRight from the current positions of active items before any placement, so
        // the space checks use positions from this frame.
        updateLaneRights(lanes)
        val nowWall = System.currentTimeMillis()

        repeat(maxNew) {
            val spec = synchronized(pendingQueue) {
                pendingQueue.removeFirstOrNull()
            } ?: return

            // When at capacity, the oldest item (index 0, the first added) is evicted to make
            // room.
            if (activeItems.size >= MAX_ACTIVE) {
                synchronized(activeItems) {
                    val old = if (activeItems.isEmpty()) null else activeItems.removeAt(0)
                    if (old != null) recycleItem(old)
                }
            }

            val item = itemPool.removeFirstOrNull() ?: DanmakuItem()
            item.text = spec.text
            item.color = spec.color
            item.textWidth = fillPaint.measureText(spec.text)

            when (val safeMode = spec.mode.coerceIn(MODE_SCROLL, MODE_BOTTOM)) {
                MODE_TOP, MODE_BOTTOM -> {
                    val expiry = if (safeMode == MODE_BOTTOM) bottomLaneExpiry else topLaneExpiry
                    var lane = -1
                    var earliest = Long.MAX_VALUE
                    // Takes the first lane that has already expired. Otherwise it remembers the
                    // lane that expires soonest, but the check below still rejects that lane while
                    // it is busy.
                    for (i in 0 until lanes) {
                        if (nowWall >= expiry[i]) {
                            lane = i
                            break
                        }
                        if (expiry[i] < earliest) {
                            earliest = expiry[i]
                            lane = i
                        }
                    }
                    if (lane < 0 || nowWall < expiry[lane]) {
                        recycleItem(item)
                        // A rejected spec goes back to the tail of the queue at most three times.
                        // The return then ends this layout pass.
                        if (spec.retryCount < 3) {
                            synchronized(pendingQueue) { pendingQueue.addLast(spec.copy(retryCount = spec.retryCount + 1)) }
                        }
                        return
                    }

                    item.mode = safeMode
                    item.lane = lane
                    // Centers the text horizontally and clamps it at 0 when the text is wider than
                    // the view.
                    item.x = max(0f, (width - item.textWidth) / 2f)
                    item.y = if (safeMode == MODE_BOTTOM) {
                        // Bottom items mirror the lane baseline from the bottom edge, so lane 0
                        // sits lowest.
                        height - laneY[lane]
                    } else {
                        laneY[lane]
                    }
                    // With staticDuration 10, the item stays for 10000 ms. The result is never
                    // less than 1000 ms.
                    item.expiresAt = nowWall + (staticDuration * 1000).toLong().coerceAtLeast(1000)
                    item.speed = 0f
                    synchronized(activeItems) { activeItems.add(item) }
                    expiry[lane] = item.expiresAt
                }

                else -> {
                    item.mode = MODE_SCROLL
                    val queueSize = synchronized(pendingQueue) { pendingQueue.size }
                    val queuePressureHigh = queueSize > MAX_BACKLOG_FOR_NEW_SCROLL
                    var lane = -1
                    var fallbackLane = 0
                    var fallbackRight = Float.MAX_VALUE
                    for (i in 0 until lanes) {
                        val laneFree = nowWall >= scrollLaneExpiry[i]
                        // The lane must be past its expiry, and its rightmost text must end far
                        // enough left of the view edge. For example, width 1080, textSize 42 and a
                        // text width of 200 give a limit of 1080 - 14.28 - 50 = 1015.72.
                        val laneHasSpace = laneRight[i] < width - maxOf(12f, textSize * 0.34f) - item.textWidth * 0.25f
                        if (laneFree && laneHasSpace) {
                            lane = i
                            break
                        }
                        // While searching, tracks the lane whose last text ends furthest left, to
                        // use as a fallback for overlap.
                        if (laneRight[i] < fallbackRight) {
                            fallbackRight = laneRight[i]
                            fallbackLane = i
                        }
                    }
                    // Without a free lane, overlap the least occupied one only when allowed or the backlog is large.
                    if (lane < 0) {
                        lane = if (overlapAllowed || queuePressureHigh) fallbackLane else -1
                    }
                    if (lane < 0) {
                        recycleItem(item)
                        val safeSize = synchronized(pendingQueue) { pendingQueue.size }
                        // Retries are capped at three, and none is queued once the backlog reaches
                        // 1472 (92% of MAX_PENDING).
                        if (spec.retryCount < 3 && safeSize < MAX_PENDING * 92 / 100) {
                            synchronized(pendingQueue) { pendingQueue.addLast(spec.copy(retryCount = spec.retryCount + 1)) }
                        }
                        return
                    }
                    item.lane = lane
                    item.y = laneY[lane]
                    // Starts just past the right edge, so the item slides in rather than
                    // appearing.
                    item.x = width.toFloat() + maxOf(6f, textSize * 0.35f)
                    // Speed in px/s covers the width plus a margin within staticDuration. For
                    // width 1080, 10 s and factor 1, this is (1080 + 302.4) / 10 = 138.24. The
                    // result never drops below 24.
                    item.speed = (width.toFloat() + max(width * 0.28f, 120f)) / staticDuration * speedFactor
                    if (item.speed < 24f) item.speed = 24f
                    synchronized(activeItems) { activeItems.add(item) }
                    val laneGap = maxOf(12f, textSize * 0.38f)
                    // The time for the text plus a gap to clear its start point, at least 120 ms.
                    // For a text width of 200, a gap of 15.96 and a speed of 138.24, this is about
                    // 1562 ms.
                    val freeAfterMs = (((item.textWidth + laneGap) / item.speed) * 1000f).toLong().coerceAtLeast(120)
                    laneRight[lane] = item.x + item.textWidth + laneGap
                    scrollLaneExpiry[lane] = nowWall + freeAfterMs
                }
            }
        }
    }

    /**
     * Rebuilds all expiries from the items still on screen. Every lane is first set to now,
     * meaning free, and then pushed later by each item that still occupies it.
     */
    fun syncLaneExpiry() {
        val nowWall = System.currentTimeMillis()
        java.util.Arrays.fill(scrollLaneExpiry, nowWall)
        java.util.Arrays.fill(topLaneExpiry, nowWall)
        java.util.Arrays.fill(bottomLaneExpiry, nowWall)
        synchronized(activeItems) {
            for (item in activeItems) {
                val lane = item.lane
                if (lane !in scrollLaneExpiry.indices) continue
                when (item.mode) {
                    MODE_TOP, MODE_BOTTOM -> {
                        val expiry = if (item.mode == MODE_BOTTOM) bottomLaneExpiry else topLaneExpiry
                        expiry[lane] = maxOf(expiry[lane], item.expiresAt)
                    }
                    else -> {
                        val safeSpeed = max(item.speed, 1f)
                        val rightX = item.x + item.textWidth
                        val gap = maxOf(12f, textSize * 0.32f)
                        // The distance the item's right edge must travel before it is a gap inside
                        // the right edge. If it is already inside, the lane stays free.
                        val travelPx = rightX - (width - gap)
                        if (travelPx <= 0f) continue
                        val freeAfterMs = ((travelPx / safeSpeed) * 1000f).toLong().coerceAtLeast(0)
                        scrollLaneExpiry[lane] = maxOf(scrollLaneExpiry[lane], nowWall + freeAfterMs)
                    }
                }
            }
        }
    }

    fun updateLaneRights(lanes: Int) {
        for (i in 0 until lanes) {
            // Only the first lanes values are reset. Entries beyond that keep their old values,
            // which this pass never reads.
            laneRight[i] = -Float.MAX_VALUE
        }
        synchronized(activeItems) {
            for (item in activeItems) {
                if (item.mode != MODE_SCROLL) continue
                val lane = item.lane
                if (lane !in 0 until lanes) continue
                val right = item.x + item.textWidth
                if (right > laneRight[lane]) {
                    laneRight[lane] = right
                }
            }
        }
    }

    /**
     * Clears every repurposed field before pooling. Items beyond the pool cap are simply dropped.
     */
    fun recycleItem(item: DanmakuItem) {
        item.text = ""
        item.color = -1
        item.x = 0f
        item.y = 0f
        item.textWidth = 0f
        item.lane = 0
        item.speed = 0f
        item.mode = 0
        item.expiresAt = 0L
        if (itemPool.size < MAX_ACTIVE) {
            itemPool.addLast(item)
        }
    }

    /** Fills [laneY] with lane baselines and returns the number of usable lanes. */
    fun computeLaneCount(): Int {
        // Lane pitch is the larger of the line-spaced text height and the text plus 2 dp. For
        // textSize 42 at density 3, this is max(50.4, 48) = 50.4.
        val minLane = max(textSize * lineSpacing, textSize + 2f * resources.displayMetrics.density)
        val byHeight = max(1, (height / minLane).toInt())
        // Limits lanes to laneAreaRatio of the height. For a height of 1920, 384 / 50.4 gives 7
        // lanes, whereas byHeight alone would give 38. The upper bound is never below minLane, so
        // a view lower than one lane (or not laid out yet) gets one lane.
        val byLayout = max(1, ((height * laneAreaRatio).coerceIn(minLane, max(minLane, height.toFloat())) / minLane).toInt())
        val safe = min(byHeight, byLayout)
        for (i in 0 until safe) {
            val baseY = (i + 1) * minLane
            // Places the baseline slightly above the bottom of each lane slot. For lane 0 in the
            // example, this is 50.4 - 8.4 * 0.28 ≈ 48.05.
            laneY[i] = baseY - (minLane - textSize) * 0.28f
        }
        return safe.coerceIn(1, MAX_LANES)
    }

    fun drawDanmakus(canvas: Canvas, durationSec: Float) {
        val nowWall = System.currentTimeMillis()
        synchronized(activeItems) {
            // Iterates backwards so that removeAt(i) does not shift items that have not been
            // visited yet.
            for (i in activeItems.size - 1 downTo 0) {
                val d = activeItems[i]
                when (d.mode) {
                    MODE_TOP, MODE_BOTTOM -> {
                        if (nowWall >= d.expiresAt) {
                            activeItems.removeAt(i)
                            recycleItem(d)
                            continue
                        }
                    }
                    else -> d.x -= d.speed * durationSec
                }
                // A scroll item is removed once its right edge is 8 px past the left edge.
                if (d.mode == MODE_SCROLL && d.x + d.textWidth < -8f) {
                    activeItems.removeAt(i)
                    recycleItem(d)
                    continue
                }
                strokePaint.alpha = (opacity * 255).toInt()
                fillPaint.color = d.color
                fillPaint.alpha = (opacity * 255).toInt()
                if (strokeWidth > 0f) {
                    // The stroke pass is drawn first so that the fill covers its inner half, which
                    // leaves an outline.
                    canvas.drawText(d.text, d.x, d.y, strokePaint)
                }
                canvas.drawText(d.text, d.x, d.y, fillPaint)
            }
        }
    }

    /**
     * Resets lastFrameMs so that the first frame after (re)attach only records a timestamp and
     * does not jump.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, w: Int, h: Int) {
        surfaceAvailable = true
        if (!frameCallbackPosted) {
            frameCallbackPosted = true
            lastFrameMs = 0L
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceAvailable = false
        if (frameCallbackPosted) {
            frameCallbackPosted = false
            Choreographer.getInstance().removeFrameCallback(frameCallback)
        }
        // Surface loss discards all items and lane state, so nothing resumes from a stale layout.
        clearAll()
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, w: Int, h: Int) = Unit
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // Ending here without reposting stops the loop until the surface returns.
            if (!surfaceAvailable) {
                frameCallbackPosted = false
                return
            }
            val currentMs = SystemClock.uptimeMillis()
            // Throttles drawing to about 60 fps, or about 15 fps when paused. Early frames just
            // repost.
            val minFrameIntervalMs = if (paused) 66L else 16L
            if (lastFrameMs > 0L && currentMs - lastFrameMs < minFrameIntervalMs) {
                Choreographer.getInstance().postFrameCallback(this)
                return
            }
            if (lastFrameMs == 0L) {
                lastFrameMs = currentMs
                Choreographer.getInstance().postFrameCallback(this)
                return
            }
            // Elapsed time is clamped to 1–50 ms, so a long stall advances scroll items by at most
            // 50 ms worth of travel.
            val dt = ((currentMs - lastFrameMs).coerceIn(1, 50)).toFloat() / 1000f
            lastFrameMs = currentMs
            val canvas = lockCanvas(clipBounds) ?: run {
                Choreographer.getInstance().postFrameCallback(this)
                return
            }
            try {
                // Clears to full transparency each frame, because the view is non-opaque and draws
                // only text.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                if (!danmakuVisible) {
                    // The finally block still posts the cleared canvas and reposts the callback,
                    // so the loop keeps running while hidden.
                    return
                }
                // Offers the whole queue for layout. The pass stops early at the first spec that
                // finds no lane.
                layoutDanmakus(synchronized(pendingQueue) { pendingQueue.size })
                // The masks keep danmaku out of the open panel's area.
                for (mask in maskRects) WindowCompat.clipOutRect(canvas, mask)
                drawDanmakus(canvas, dt)
            } finally {
                unlockCanvasAndPost(canvas)
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    fun setMaskRects(rects: List<RectF>) {
        maskRects.clear()
        for (r in rects) {
            val left = min(r.left, r.right)
            val right = max(r.left, r.right)
            val top = min(r.top, r.bottom)
            val bottom = max(r.top, r.bottom)
            // Normalizes inverted rectangles and keeps only those at least 2 px in each dimension.
            if (right - left >= 2f && bottom - top >= 2f) {
                maskRects.add(RectF(left, top, right, bottom))
            }
        }
    }
}
