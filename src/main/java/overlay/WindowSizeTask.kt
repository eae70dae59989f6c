/*
 * Carries out a floating-window request on the service, and only kind 2 does anything. An existing
 * window keeps its position and takes any nonzero requested size. Otherwise a new window is built
 * from saved preferences: a Flutter view attached to the shared engine with a danmaku view stacked
 * above it. It is added as a non-focusable overlay, and the service is then marked active, the
 * engine resumed, and the wake lock and foreground notification started. Without a shared engine
 * the service stops itself.
 */
package overlay

import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import app.channel.DanmakuView
import app.channel.FloatingRect
import app.channel.FloatingTouchLayout
import app.channel.OnDrawRefreshListener
import app.channel.RoundOutlineProvider
import app.channel.WindowCompat
import com.example.qingcheng.FloatingWindowServiceV8
import io.flutter.embedding.android.FlutterView

/**
 * Kind 2 shows the floating window at the given size (saved bounds when a size is 0): it creates
 * the window when there is none, and resizes the one that exists.
 */
class WindowSizeTask(
    val service: FloatingWindowServiceV8,
    val width: Int,
    val height: Int,
    val kind: Int,
) : Runnable {
    override fun run() {
        if (kind != 2) return
        val engine = FloatingWindowServiceV8.flutterEngine
        // The FlutterView below has to attach to this engine, so without one no window is built.
        if (engine == null) {
            Log.e(TAG, "createFloatingWindow: no shared Flutter engine")
            service.stopSelf()
            return
        }
        val prefs = service.prefs
        val current = service.currentBounds()
        // Resize path, which needs both a view and current bounds. A size of 0 keeps the current
        // one: width 0, height 400 on a 300x200 window gives 300x400 at the same posX/posY before
        // clamping.
        if (service.floatingView != null && current != null) {
            val w = if (width > 0) width else current.width
            val h = if (height > 0) height else current.height
            service.clearPendingAndApply(service.clampBounds(FloatingRect(current.posX, current.posY, w, h)), true)
            return
        }
        // Preferences that were never saved read as 0, so the position defaults to 0,0 and a zero
        // requested size falls back to the saved size or 0 before clamping.
        val bounds = service.clampBounds(
            FloatingRect(
                prefs.getInt("window_x", 0),
                prefs.getInt("window_y", 0),
                if (width > 0) width else prefs.getInt("window_width", 0),
                if (height > 0) height else prefs.getInt("window_height", 0),
            ),
        )
        val layout = FloatingTouchLayout(service, service)
        layout.outlineProvider = RoundOutlineProvider(service)
        layout.clipToOutline = true
        val flutterView = FlutterView(service)
        WindowCompat.excludeFromAutofill(flutterView)
        flutterView.attachToFlutterEngine(engine)
        layout.addView(flutterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // It is added after the FlutterView, so it draws above the video.
        val danmakuView = DanmakuView(service)
        layout.addView(danmakuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // FLAG_NOT_FOCUSABLE keeps key input going to whatever is behind the overlay.
        val params = WindowManager.LayoutParams(
            bounds.width,
            bounds.height,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        )
        params.gravity = Gravity.TOP or Gravity.START
        params.x = bounds.posX
        params.y = bounds.posY
        service.floatingView = layout
        service.flutterView = flutterView
        service.danmakuView = danmakuView
        service.layoutParams = params
        service.windowManager?.addView(layout, params)
        val listener = OnDrawRefreshListener(service)
        service.drawListener = listener
        flutterView.viewTreeObserver.addOnDrawListener(listener)
        FloatingWindowServiceV8.active = true
        engine.lifecycleChannel.appIsResumed()
        service.updateDanmakuVisibility(true)
        service.acquireScreenWakeLock()
        service.foregroundNotifier.startForeground()
    }

    companion object {
        private const val TAG = "FloatingWindowServiceV8"
    }
}
