/*
 * Drives the floating window end to end on an 800 by 1280 dp mdpi screen. Calls on
 * com.app/floating_window go through MainActivity's Flutter engine, and the activity starts
 * FloatingWindowServiceV8; the test then starts that service itself from the recorded intent. Each
 * test inspects the overlay views held by the window manager shadow, the service's current bounds,
 * its danmaku view and the messages sent back to Dart on the callback channel. Every call idles
 * the main looper for 100 ms so posted work and callbacks run before the assertions.
 */
package com.example.qingcheng

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.WindowManager
import app.channel.FloatingTouchLayout
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
class FloatingWindowTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor
    private lateinit var controller: ServiceController<FloatingWindowServiceV8>
    private val service get() = controller.get()

    @Before
    fun start() {
        ShadowSettings.setCanDrawOverlays(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine!!.dartExecutor
        controller = show(640, 360)
    }

    /**
     * Runs main-looper tasks due within the next 100 ms, including delayed ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun call(method: String, args: Any? = null) = dart.call("com.app/floating_window", method, args).also { idle() }

    /**
     * Asks Dart's side to show the window and takes the service intent the activity started. The
     * first time it builds and creates the service; afterwards it reuses the existing controller,
     * so the same service instance gets a second start command.
     */
    private fun show(width: Int, height: Int): ServiceController<FloatingWindowServiceV8> {
        assertEquals(true, call("showFloatingWindow", mapOf("width" to width, "height" to height)).value)
        val intent = shadowOf(activity).nextStartedService
        val c = if (this::controller.isInitialized) controller.withIntent(intent) else Robolectric.buildService(FloatingWindowServiceV8::class.java, intent).create()
        c.startCommand(0, 1)
        idle()
        return c
    }

    /**
     * Of the views the window manager holds, only FloatingTouchLayout instances count as floating
     * windows.
     */
    private fun windows() = (Shadow.extract(service.windowManager) as ShadowWindowManagerImpl).views.filterIsInstance<FloatingTouchLayout>()

    private fun bounds() = service.currentBounds()!!.let { listOf(it.posX, it.posY, it.width, it.height) }

    private fun callbacks(method: String) = dart.sent().filter { it.channel == "com.app/floating_window_callback" && it.method == method }

    /**
     * Builds an event with one pointer per point, with pointer ids 0, 1, and so on in order; any
     * pointer index must already be in the action.
     */
    private fun ev(action: Int, vararg points: Pair<Float, Float>): MotionEvent {
        val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second } }
        return MotionEvent.obtain(0, 0, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun showAddsOneWindowAndReportsReadyOnFirstDraw() {
        assertEquals(1, windows().size)
        // At mdpi one dp is one pixel, so the requested 640 by 360 fits the screen and the window
        // opens at the top-left corner at that size.
        assertEquals(listOf(0, 0, 640, 360), bounds())
        val params = service.layoutParams!!
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        assertTrue(FloatingWindowServiceV8.active)
        assertTrue(service.foregroundNotifier.isForeground)
        assertTrue(service.wakeLock!!.isHeld)
        // The ready callback waits for the Flutter view's first draw, so the draw is forced here;
        // the width arrives in the callback as a double.
        service.flutterView!!.viewTreeObserver.dispatchOnDraw()
        idle()
        assertEquals(640.0, (callbacks("onFloatingWindowReady").single().arguments as Map<*, *>)["width"])
        // A second show resizes the same window and saves its bounds.
        show(900, 2000)
        assertEquals(1, windows().size)
        // 900 by 2000 exceeds the 800 by 1280 screen, so both sides are clamped to it. The saved
        // width is the clamped 800, and exactly one size change is sent.
        assertEquals(listOf(0, 0, 800, 1280), bounds())
        assertEquals(800, service.prefs.getInt("window_width", 0))
        assertEquals(1, callbacks("onWindowSizeChanged").size)
    }

    @Test
    fun showWithoutOverlayPermissionAsksThenOpensOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        // Without overlay permission show answers false and opens the system overlay-permission
        // screen for a result instead of starting the service.
        assertEquals(false, call("showFloatingWindow", mapOf("width" to 500, "height" to 300)).value)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        // Still refused when the settings screen comes back: nothing starts.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(activity).nextStartedService)
        // Granted: the window opens at the size that was asked for.
        ShadowSettings.setCanDrawOverlays(true)
        // The result code is the same cancelled one as before, so only the permission state on
        // return decides; the requested size travels in the service intent's extras.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        val intent = shadowOf(activity).nextStartedService
        assertEquals(500, intent.getIntExtra("windowWidth", 0))
        assertEquals(300, intent.getIntExtra("windowHeight", 0))
        controller.withIntent(intent).startCommand(0, 2)
        idle()
        assertEquals(listOf(0, 0, 500, 300), bounds())
    }

    @Test
    fun boundsUpdatesMoveResizeAndClamp() {
        // Going from 640 by 360 to 500 by 300 at 10, 20 sends one onWindowSizeChanged.
        call("updateWindowBounds", mapOf("width" to 500, "height" to 300, "x" to 10, "y" to 20))
        assertEquals(listOf(10, 20, 500, 300), bounds())
        assertEquals(1, callbacks("onWindowSizeChanged").size)
        // A pure move sends no size change; positions off screen are held inside it.
        call("updateWindowBounds", mapOf("width" to 500, "height" to 300, "x" to 5000, "y" to -40))
        // x 5000 is clamped to 800 minus 500, which is 300, and y -40 is clamped to 0, with the
        // size unchanged.
        assertEquals(listOf(300, 0, 500, 300), bounds())
        assertEquals(1, callbacks("onWindowSizeChanged").size)
        call("updateWindowBounds", mapOf("width" to 10, "height" to 9000, "x" to 0, "y" to 0))
        // A width of 10 is raised to the service's minimum width, and a height of 9000 is capped
        // at the 1280 screen height.
        assertEquals(listOf(0, 0, service.minWindowWidth, 1280), bounds())
    }

    @Test
    fun dragEdgeResizeAndPinchChangeTheWindow() {
        val layout = service.floatingView!!
        fun send(action: Int, vararg points: Pair<Float, Float>) = layout.dispatchTouchEvent(ev(action, *points))
        // Drag from the middle: once past the touch slop the window follows the finger.
        send(MotionEvent.ACTION_DOWN, 320f to 180f)
        send(MotionEvent.ACTION_MOVE, 350f to 220f)
        send(MotionEvent.ACTION_MOVE, 450f to 320f)
        send(MotionEvent.ACTION_UP, 450f to 320f)
        assertEquals(listOf(100, 100, 640, 360), bounds())
        // Edge resize: the bottom-right handle, shown with the controls, widens and heightens.
        service.applySettings(mapOf("controlsVisible" to true))
        // A touch at 630, 350 falls in the bottom-right handle of the 640 by 360 window, and
        // moving by 50, 50 grows it to 690 by 410 at the same position.
        send(MotionEvent.ACTION_DOWN, 630f to 350f)
        send(MotionEvent.ACTION_MOVE, 680f to 400f)
        send(MotionEvent.ACTION_UP, 680f to 400f)
        assertEquals(listOf(100, 100, 690, 410), bounds())
        service.applySettings(mapOf("controlsVisible" to false))
        // Pinch out by 1.6: the window grows by as much and keeps its aspect ratio.
        call("updateWindowBounds", mapOf("width" to 400, "height" to 225, "x" to 0, "y" to 0))
        send(MotionEvent.ACTION_DOWN, 150f to 100f)
        // The second finger's pointer index 1 sits in the bits above the action mask, marking it
        // as the pointer that went down.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 150f to 100f, 250f to 100f)
        send(MotionEvent.ACTION_MOVE, 120f to 100f, 280f to 100f)
        assertEquals(listOf(640, 360), bounds().drop(2))
    }

    @Test
    fun danmakuQueueSettingsAndStates() {
        val view = service.danmakuView!!
        // Texts are trimmed and the blank one is dropped. The first item's type 1 becomes its
        // mode, explicit modes are kept, and items queue in the order they arrived, including the
        // single addDanmaku.
        call("addDanmakuList", mapOf("items" to listOf(
            mapOf("text" to " hi ", "color" to Color.RED, "type" to 1, "time" to 5),
            mapOf("text" to "   "),
            mapOf("text" to "yo", "mode" to 2),
        )))
        call("addDanmaku", mapOf("text" to " hey ", "color" to Color.BLUE, "mode" to 0))
        assertEquals(listOf("hi", "yo", "hey"), view.pendingQueue.map { it.text })
        assertEquals(listOf(1, 2, 0), view.pendingQueue.map { it.mode })
        assertEquals(Color.RED, view.pendingQueue.first().color)
        // With 1703 items offered the queue holds 1600, with the newest last.
        call("addDanmakuList", mapOf("items" to List(1700) { mapOf("text" to "d$it") }))
        assertEquals(1600, view.pendingQueue.size)
        assertEquals("d1699", view.pendingQueue.last().text)
        // Dart may send its settings before the view's first layout (height 0): they still apply.
        view.layout(0, 0, view.width, 0)
        call("updateDanmakuSettings", mapOf(
            "fontSize" to 100, "duration" to 1, "opacity" to 0, "area" to 5, "speed" to 9,
            "lineHeight" to 0, "strokeWidth" to 20, "massiveMode" to true,
        ))
        // Each value outside its range is clamped: font size 100 to 32, duration 1 to 2, opacity 0
        // to 0.2, area 5 to 1, speed 9 to 3, line height 0 to 1, and stroke 20 to 6.
        assertEquals(32f, view.textSize)
        assertEquals(2f, view.staticDuration)
        assertEquals(0.2f, view.opacity)
        assertEquals(1f, view.laneAreaRatio)
        assertEquals(3f, view.speedFactor)
        assertEquals(1f, view.lineSpacing)
        assertEquals(6f, view.strokeWidth)
        assertTrue(view.overlapAllowed)
        // At zero view height the lane count comes out as one.
        assertEquals(1, view.computeLaneCount())
        call("pauseDanmaku")
        assertTrue(view.paused)
        // Resuming clears the last frame time that was set while paused.
        view.lastFrameMs = 5
        call("resumeDanmaku")
        assertFalse(view.paused)
        assertEquals(0L, view.lastFrameMs)
        call("clearDanmaku")
        assertTrue(view.pendingQueue.isEmpty())
        call("setDanmakuVisible", mapOf("visible" to false))
        assertFalse(view.danmakuVisible)
        // An open panel adds one mask rectangle to the danmaku view, and closing the panel removes
        // it again.
        call("applyFloatingSettings", mapOf("panelOpen" to true))
        assertEquals(1, view.maskRects.size)
        call("applyFloatingSettings", mapOf("panelOpen" to false))
        assertTrue(view.maskRects.isEmpty())
    }

    @Test
    fun screenOffIsReportedAndCloseReturnsToTheApp() {
        // The screen-off broadcast reaches the service's receiver and is forwarded to Dart exactly
        // once.
        service.sendBroadcast(android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF))
        idle()
        assertEquals(1, callbacks("onFloatingScreenOff").size)
        // Closing removes the overlay, clears the static instance, leaves the foreground and stops
        // the service. It also brings MainActivity back, pushes the route on flutter/navigation
        // and tells Dart once that the app resumed.
        call("closeFloatingWindow", mapOf("route" to "/player", "notify" to true))
        assertTrue(windows().isEmpty())
        assertNull(FloatingWindowServiceV8.instance)
        assertFalse(service.foregroundNotifier.isForeground)
        assertTrue(shadowOf(service).isStoppedBySelf)
        val back = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertNotNull(dart.sent().single { it.channel == "flutter/navigation" && it.arguments == "/player" })
        assertEquals(1, dart.sent().count { it.method == "onAppResumedFromFloating" })
        assertFalse(activity.inFloatingWindow)
    }
}
