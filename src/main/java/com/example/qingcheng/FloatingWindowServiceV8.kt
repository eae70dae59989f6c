/*
 * Runs a floating overlay service that holds a Flutter view and a danmaku layer, sizes and
 * positions its window, and reports window events to Dart over a method channel. onCreate reads
 * the screen metrics and the display refresh rate, and from them sets minimum sizes and a
 * per-frame delay. Layout requests made through scheduleApply are merged into pendingBounds and
 * applied by one posted runnable at most once per frame, while clearPendingAndApply applies at
 * once. applyBounds updates the window, saves the bounds to preferences and refreshes the danmaku
 * masks. State that other code reads lives in companion fields; onCreate and onDestroy reset it.
 */
package com.example.qingcheng

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.RectF
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.view.Choreographer
import android.view.Display
import android.view.View
import android.view.WindowManager
import app.channel.CallbackTask
import app.channel.DanmakuView
import app.channel.FloatingRect
import app.channel.FloatingTouchLayout
import app.channel.LazyValue
import app.channel.WindowCompat
import overlay.ForegroundNotifier
import app.channel.MainThreadTask
import app.channel.OnDrawRefreshListener
import app.channel.PerfMonitor
import app.channel.ServiceActionTask
import overlay.WindowSizeTask
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlin.math.max
import kotlin.math.min

class FloatingWindowServiceV8 : Service() {

    /**
     * Built on first access by invoking LazyValue and casting the result, so saveBounds is the
     * first use that pays the cost.
     */
    val prefs: SharedPreferences by lazy {
        LazyValue(this, 0).invoke() as SharedPreferences
    }

    /** Moves and resizes smaller than this many pixels (one dp) are ignored. */
    @JvmField
    var moveThreshold = 1
    @JvmField
    var resizeThreshold = 1

    var windowManager: WindowManager? = null
    @JvmField
    var floatingView: FloatingTouchLayout? = null
    var flutterView: FlutterView? = null
    @JvmField
    var danmakuView: DanmakuView? = null
    var layoutParams: WindowManager.LayoutParams? = null

    @JvmField
    var cornerRadius = 0f
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var screenWidth = 0
    @JvmField
    var screenHeight = 0
    @JvmField
    var minWindowWidth = 0
    @JvmField
    var minWindowHeight = 0
    @JvmField
    var windowReady = false
    var drawListener: OnDrawRefreshListener? = null
    /**
     * The default of 16 is always replaced in onCreate by a value from 6 to 12.
     */
    var frameDelayMs = 16L
    var startupRate = 2
    var steadyRate = 3
    /**
     * Uptime of the last applyBounds; the value 0 makes the first scheduleApply compute a negative
     * wait, which becomes 0, so the first layout is posted without delay.
     */
    var lastLayoutTime = 0L
    @JvmField
    var pendingBounds: FloatingRect? = null
    @JvmField
    var pendingForce = false
    @JvmField
    var frameScheduled = false

    /**
     * One shared runnable instance, so removeCallbacks in teardown and clearPendingAndApply can
     * cancel a queued layout.
     */
    val layoutRunnable = ServiceActionTask(this, 4)
    lateinit var perfStats: PerfMonitor
    lateinit var foregroundNotifier: ForegroundNotifier

    var wakeLock: PowerManager.WakeLock? = null

    var screenReceiver: BroadcastReceiver? = null

    var controlsVisible = false
    var panelOpen = false
    var locked = false
    var pausedMode = false
    var uiPriorityMode = false
    var settingsOpen = false
    var longPressBoost = false
    var animationEnabled = true

    var dragThreshold = 0f
    @JvmField
    var visibleTarget = true
    /**
     * Null until the first visibility update, so the first non-forced call still applies the
     * target.
     */
    var lastVisible: Boolean? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The companion flags are static and outlive a destroyed instance, so each new service
        // starts them from a known state.
        serviceRunning = true
        active = false
        readyNotified = false
        windowReady = false
        instance = this

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        minWindowWidth = dpToPx(120)
        minWindowHeight = dpToPx(68)
        // resizeThreshold is given the same value as moveThreshold.
        moveThreshold = LazyValue(this, 1).invoke() as Int
        resizeThreshold = moveThreshold

        var refreshRate = 60f
        try {
            // Android 11 (API 30) and later read the default display from DisplayManager, since a
            // service has no display of its own, while older versions use
            // WindowManager.defaultDisplay; a missing display or an exception falls back to 60 Hz.
            refreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                (getSystemService(DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)?.refreshRate ?: 60f
            } else {
                windowManager?.defaultDisplay?.refreshRate ?: 60f
            }
            refreshRate = refreshRate.coerceIn(60f, 144f)
        } catch (_: Exception) {
            refreshRate = 60f
        }
        // Worked values: 60 Hz gives 16 ms, clamped to 12; 120 Hz gives 8; 144 Hz gives 6. The
        // wait therefore never exceeds 12 ms.
        frameDelayMs = ((1000f / refreshRate).toLong()).coerceIn(6L, 12L)
        startupRate = 1
        steadyRate = 1

        perfStats = PerfMonitor(TAG, null)
        foregroundNotifier = ForegroundNotifier(this)

        registerScreenStateReceiver()
        Log.d(TAG, "onCreate screen=${screenWidth}x${screenHeight} refreshRate=${refreshRate}Hz frameMs=$frameDelayMs")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra yields 0 for that dimension; the sizing work runs on
        // the main thread through the posted WindowSizeTask.
        val width = intent?.getIntExtra("windowWidth", 0) ?: 0
        val height = intent?.getIntExtra("windowHeight", 0) ?: 0
        mainHandler.post(WindowSizeTask(this, width, height, 2))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Drops every queued layout, frame event and Dart callback first, so none of them runs
        // against views that teardown is about to release.
        mainHandler.removeCallbacksAndMessages(null)
        teardown()
        releaseScreenStateReceiver()
        serviceRunning = false
        active = false
        readyNotified = false
        windowReady = false
        instance = null
        super.onDestroy()
    }

    fun teardown() {
        // Must run while flutterView is still set, because removeDrawListener needs the view's
        // tree observer.
        removeDrawListener()

        // Reads layoutParams, which teardown leaves in place, so the last applied bounds are
        // saved.
        currentBounds()?.let { saveBounds(it) }

        active = false
        readyNotified = false
        windowReady = false

        mainHandler.removeCallbacks(layoutRunnable)
        pendingBounds = null
        pendingForce = false
        frameScheduled = false
        lastLayoutTime = 0L
        cornerRadius = 0f

        try {
            // Each step swallows its own exception, so a failure in one step does not skip the
            // removal of the window or the foreground state that follows.
            flutterEngine?.lifecycleChannel?.appIsPaused()
        } catch (_: Exception) {}

        try {
            flutterView?.detachFromFlutterEngine()
        } catch (_: Exception) {}

        try {
            // Cancels a pending Choreographer callback so the danmaku view gets no frame after it
            // has been cleared.
            danmakuView?.let { view ->
                if (view.frameCallbackPosted) {
                    view.frameCallbackPosted = false
                    Choreographer.getInstance().removeFrameCallback(view.frameCallback)
                }
            }
            danmakuView?.clearAll()
        } catch (_: Exception) {}
        danmakuView = null

        try {
            // The view is removed at once rather than on a later pass; a null or detached view
            // throws, and the exception is ignored.
            windowManager?.removeViewImmediate(floatingView)
        } catch (_: Exception) {}
        flutterView = null
        floatingView = null

        // STOP_FOREGROUND_REMOVE also dismisses the notification.
        if (foregroundNotifier.isForeground) {
            (foregroundNotifier.service as Service).stopForeground(Service.STOP_FOREGROUND_REMOVE)
            foregroundNotifier.isForeground = false
        }
        releaseScreenWakeLock()
    }

    fun acquireScreenWakeLock() {
        // Does nothing while a lock is held, so repeated calls never stack acquisitions.
        if (wakeLock?.isHeld == true) return
        try {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            @Suppress("DEPRECATION")
            val lock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                "sunshime:floating_screen",
            )
            wakeLock = lock
            lock?.acquire()
        } catch (e: Exception) {
            wakeLock = null
            Log.e(TAG, "acquireScreenWakeLock failed: ${e.message}", e)
        }
    }

    fun releaseScreenWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (_: Exception) {} finally {
            // Clears the field even if release throws, so the next acquire creates a new lock.
            wakeLock = null
        }
    }

    fun registerScreenStateReceiver() {
        // Guards against registering twice, which would deliver each screen-off event twice.
        if (screenReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                when (intent?.action) {
                    Intent.ACTION_SCREEN_OFF -> {
                        notifyDart(
                            "onFloatingScreenOff",
                            mapOf("reason" to "screen_off")
                        )
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        try {
            // API 33 and later register through WindowCompat.registerNotExported; older versions
            // use plain registerReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                WindowCompat.registerNotExported(this, receiver, filter)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                registerReceiver(receiver, filter)
            }
            // Set only after registration succeeds, so a failure leaves the field null and a later
            // call can try again.
            screenReceiver = receiver
        } catch (e: Exception) {
            screenReceiver = null
            Log.e(TAG, "registerScreenStateReceiver failed: ${e.message}", e)
        }
    }

    fun releaseScreenStateReceiver() {
        val receiver = screenReceiver ?: return
        // Cleared before unregistering so a failed unregister does not leave a stale receiver
        // behind.
        screenReceiver = null
        try {
            unregisterReceiver(receiver)
        } catch (_: Exception) {}
    }

    fun updateDanmakuVisibility(force: Boolean) {
        val target = visibleTarget
        // When visibility is unchanged the masks are still refreshed, because panel or settings
        // state may have changed.
        if (!force && lastVisible == target) {
            updateMaskRects()
            return
        }
        lastVisible = target
        danmakuView?.let {
            it.danmakuVisible = target
            // INVISIBLE keeps the view's layout space, so showing it again needs no new layout
            // pass.
            it.visibility = if (target) View.VISIBLE else View.INVISIBLE
        }
        updateMaskRects()
    }

    fun applyBounds(bounds: FloatingRect, force: Boolean) {
        // Without layoutParams the window has no window parameters yet, so the request is dropped.
        val params = layoutParams ?: return
        params.width = bounds.width
        params.height = bounds.height
        params.x = bounds.posX
        params.y = bounds.posY
        try {
            windowManager?.updateViewLayout(floatingView, params)
        } catch (_: Exception) {}
        // Lets the view's outline be rebuilt for the new size.
        floatingView?.invalidateOutline()
        perfStats.layoutApplyCount++
        perfStats.flushPerfLog()
        // scheduleApply measures its throttle from this timestamp.
        lastLayoutTime = SystemClock.uptimeMillis()
        updateMaskRects()
        saveBounds(bounds)
        // Dart hears of a size change only for forced requests, not for each throttled drag step.
        if (force) {
            notifyDart("onWindowSizeChanged", mapOf(
                "width" to bounds.width.toDouble(),
                "height" to bounds.height.toDouble(),
            ))
        }
    }

    /**
     * Reflects the last applied bounds, not a request still waiting in pendingBounds.
     */
    fun currentBounds(): FloatingRect? {
        val params = layoutParams ?: return null
        return FloatingRect(
            params.x,
            params.y,
            params.width,
            params.height,
        )
    }

    fun clearPendingAndApply(bounds: FloatingRect, sizeChanged: Boolean) {
        // Cancels the queued runnable so it cannot overwrite these bounds later with stale pending
        // ones.
        mainHandler.removeCallbacks(layoutRunnable)
        pendingBounds = null
        pendingForce = false
        frameScheduled = false
        applyBounds(bounds, sizeChanged)
    }

    fun scheduleApply(bounds: FloatingRect, force: Boolean) {
        perfStats.layoutRequestCount++
        perfStats.flushPerfLog()
        pendingBounds = bounds
        // The latest bounds replace earlier ones, but force is ORed in, so a forced request
        // survives being replaced by an unforced one.
        pendingForce = pendingForce || force
        if (frameScheduled) {
            perfStats.recordLayoutSkip()
            return
        }
        val now = SystemClock.uptimeMillis()
        // Example: with frameDelayMs 8 and the last layout 3 ms ago, the wait is 5 ms; 20 ms ago
        // gives max(0, -12) = 0, so the layout is posted at once.
        val delay = max(0L, frameDelayMs - (now - lastLayoutTime))
        frameScheduled = true
        if (delay == 0L) {
            mainHandler.post(layoutRunnable)
        } else {
            mainHandler.postDelayed(layoutRunnable, delay)
        }
    }

    fun notifyWindowReady() {
        // Runs once per activation: it needs active set and windowReady still false, and teardown
        // resets both.
        if (!active || windowReady) return
        val params = layoutParams ?: return
        removeDrawListener()
        windowReady = true
        readyNotified = true
        notifyDart("onFloatingWindowReady", mapOf(
            "width" to params.width.toDouble(),
            "height" to params.height.toDouble(),
            "x" to params.x.toDouble(),
            "y" to params.y.toDouble(),
            "screenWidth" to screenWidth.toDouble(),
            "screenHeight" to screenHeight.toDouble(),
        ))
    }

    fun removeDrawListener() {
        val listener = drawListener
        val view = flutterView
        if (listener != null && view != null) {
            val observer = view.viewTreeObserver
            // A dead observer would throw on removal; the field is cleared whether or not removal
            // succeeds.
            if (observer.isAlive) {
                try {
                    observer.removeOnDrawListener(listener)
                } catch (_: Exception) {}
            }
        }
        drawListener = null
    }

    fun saveBounds(bounds: FloatingRect) {
        // apply() writes asynchronously, so frequent calls from applyBounds do not block the main
        // thread.
        prefs.edit()
            .putInt("window_x", bounds.posX)
            .putInt("window_y", bounds.posY)
            .putInt("window_width", bounds.width)
            .putInt("window_height", bounds.height)
            .apply()
    }

    fun clampBounds(bounds: FloatingRect): FloatingRect {
        // The max() keeps the upper bound at least the minimum, so coerceIn never gets an empty
        // range on a small screen. Example: width 1080, minimum 360, request 200 at x 900 gives
        // width 360 and x clamped to 720.
        val width = bounds.width.coerceIn(minWindowWidth, max(minWindowWidth, screenWidth))
        val height = bounds.height.coerceIn(minWindowHeight, max(minWindowHeight, screenHeight))
        val maxX = max(0, screenWidth - width)
        val maxY = max(0, screenHeight - height)
        return FloatingRect(
            bounds.posX.coerceIn(0, maxX),
            bounds.posY.coerceIn(0, maxY),
            width,
            height,
        )
    }

    // Keeps danmaku out of the centered panel area while the panel or settings are open.
    fun updateMaskRects() {
        val danmaku = danmakuView ?: return
        val width = floatingView?.width ?: 0
        val height = floatingView?.height ?: 0
        // Uses the measured size, and falls back to layoutParams before the first layout; a
        // non-positive result clears the masks.
        val viewWidth = (if (width > 0) width else (layoutParams?.width ?: 0)).toFloat()
        val viewHeight = (if (height > 0) height else (layoutParams?.height ?: 0)).toFloat()
        if (viewWidth <= 0f || viewHeight <= 0f) {
            danmaku.maskRects.clear()
            return
        }

        val masks = ArrayList<RectF>(1)
        if (panelOpen || settingsOpen) {
            // Example at density 3 for a 1080x1920 view: width 885.6 lies in 630..1080; height
            // 1420.8 is clamped to 1200; the mask spans left 97.2 and top 360.
            val minW = min(dpToPx(210).toFloat(), viewWidth)
            val maxW = max(minW, min(viewWidth, dpToPx(360).toFloat()))
            val minH = min(dpToPx(180).toFloat(), viewHeight)
            val maxH = max(minH, min(viewHeight, dpToPx(400).toFloat()))
            val panelWidth = (viewWidth * 0.82f).coerceIn(minW, maxW)
            val panelHeight = (viewHeight * 0.74f).coerceIn(minH, maxH)
            val left = max(0f, (viewWidth - panelWidth) / 2f)
            val top = max(0f, (viewHeight - panelHeight) / 2f)
            masks.add(RectF(left, top, left + panelWidth, top + panelHeight))
        }

        if (masks.isEmpty()) {
            danmaku.maskRects.clear()
        } else {
            danmaku.setMaskRects(masks)
        }
    }

    fun postFrameEvent(type: String) {
        // Posted, so callers on any thread trigger the frame event on the main thread.
        mainHandler.post(MainThreadTask(5, this, type))
    }

    fun applySettings(settings: Map<String, Any?>) {
        // A missing key or a non-Boolean value keeps the current setting.
        controlsVisible = settings["controlsVisible"] as? Boolean ?: controlsVisible
        panelOpen = settings["panelOpen"] as? Boolean ?: panelOpen
        locked = settings["locked"] as? Boolean ?: locked
        pausedMode = settings["pausedMode"] as? Boolean ?: pausedMode
        uiPriorityMode = settings["uiPriorityMode"] as? Boolean ?: uiPriorityMode
        settingsOpen = settings["settingsOpen"] as? Boolean ?: settingsOpen
        longPressBoost = settings["longPressBoost"] as? Boolean ?: longPressBoost
        // Animation is always the inverse of longPressBoost, whatever the map holds.
        animationEnabled = !longPressBoost

        updateDanmakuVisibility(false)
        // Any interactive state requests a frame so the change shows at once.
        if (pausedMode || panelOpen || settingsOpen || locked) {
            postFrameEvent("interactiveFrame")
        }
    }

    fun notifyDart(method: String, args: Map<String, Any?>) {
        try {
            // Without an engine the event is dropped silently; the call is posted because Flutter
            // channel calls must run on the platform thread.
            val messenger = flutterEngine?.dartExecutor?.binaryMessenger ?: return
            val channel = MethodChannel(
                messenger,
                "com.app/floating_window_callback",
            )
            mainHandler.post(CallbackTask(channel, method, args))
        } catch (_: Exception) {}
    }

    fun dpToPx(dp: Int): Int {
        // Non-positive input gives 0; any positive input gives at least 1 px. Example: 120 dp at
        // density 2.75 gives 330.
        if (dp <= 0) return 0
        val density = resources.displayMetrics.density
        return max(1, (dp * density).toInt())
    }

    /**
     * Static state read by other components; instance is null whenever no service is alive.
     */
    companion object {
        private const val TAG = "FloatingWindowServiceV8"

        var instance: FloatingWindowServiceV8? = null

        @JvmField
        var active: Boolean = false

        @JvmField
        var serviceRunning: Boolean = false

        var flutterEngine: FlutterEngine? = null

        var readyNotified: Boolean = false
    }
}
