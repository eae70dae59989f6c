/*
 * Hosts the Flutter UI and sets up its platform channels in configureFlutterEngine. Four channels
 * get PlatformChannelHandler instances with indices 0 to 3. Floating window, media export and
 * volume calls are handled here, and a volume event stream is attached. Floating window calls
 * either start FloatingWindowServiceV8, once overlay permission is granted, or queue a task on the
 * running service's handler. Exports run one after another on a single-thread executor and send
 * progress and replies back through mainHandler.
 */
package com.example.qingcheng

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import app.channel.ActivityCheckTask
import app.channel.BoundsUpdateTask
import app.channel.DecorPostAction
import app.channel.CornerRadiusTask
import app.channel.DispatchTask
import app.channel.ExportProgressTask
import app.channel.IntegrityCheckTask
import app.channel.AddDanmakuTask
import app.channel.MainThreadTask
import app.channel.NamedThreadFactory
import app.channel.OverlayPermissionHelper
import app.channel.PlatformChannelHandler
import app.channel.ResultErrorTask
import app.channel.SaveImageRunnable
import app.channel.ServiceActionTask
import app.media.MediaExporter
import app.media.VolumeEvents
import app.sequence.DeferredValue
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors
import volume.VolumeController
import volume.VolumeStreamHandler

class MainActivity : FlutterActivity() {
    /** True while the activity's window is attached; ActivityCheckTask refreshes only then. */
    @JvmField
    var attached = false

    /** The com.app/floating_window channel. */
    var channel: MethodChannel? = null

    /** True while the floating window holds the shared engine, until the app resumes from it. */
    var inFloatingWindow = false

    var wakeLock: PowerManager.WakeLock? = null

    /** The window size that showFloatingWindow asked for, kept while the overlay permission is asked. */
    private var requestedWidth = 0
    private var requestedHeight = 0

    /**
     * Flutter channel replies and invocations belong on the platform thread, so work on
     * exportExecutor hands its progress and results to this main-looper handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * With one worker thread, exports and gallery saves queue up and run in call order, never in
     * parallel.
     */
    val exportExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(1))

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Each of these four channels gets its own handler instance, told apart only by the index
        // argument.
        MethodChannel(messenger, "com.app/integrity").setMethodCallHandler(PlatformChannelHandler(this, 0))
        MethodChannel(messenger, "com.app/exo_cache").setMethodCallHandler(PlatformChannelHandler(this, 1))
        MethodChannel(messenger, "com.app/app_lifecycle").setMethodCallHandler(PlatformChannelHandler(this, 2))
        MethodChannel(messenger, "com.app/splash_theme").setMethodCallHandler(PlatformChannelHandler(this, 3))
        channel = MethodChannel(messenger, "com.app/floating_window").also {
            it.setMethodCallHandler { call, result -> onFloatingWindowCall(call, result) }
        }
        val exportChannel = MethodChannel(messenger, "com.app/media_export")
        // exportChannel is passed along so that progress for a request goes out on the same
        // channel that received the call.
        exportChannel.setMethodCallHandler { call, result -> onMediaExportCall(exportChannel, call, result) }
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volumeController = VolumeController(audioManager)
        MethodChannel(messenger, "com.app/volume").setMethodCallHandler { call, result ->
            when (call.method) {
                "setVolume" -> {
                    // Missing arguments mean no system UI and volume 0.0. Reading the value as
                    // Number accepts both ints and doubles from Dart, so an Integer 1 becomes 1.0.
                    volumeController.setVolume(
                        call.argument<Boolean>("showSystemUI") ?: false,
                        call.argument<Number>("volume")?.toDouble() ?: 0.0,
                    )
                    result.success(null)
                }
                "getVolume" -> result.success(VolumeEvents.getVolume(audioManager))
                else -> result.notImplemented()
            }
        }
        EventChannel(messenger, "com.app/volume_events").setStreamHandler(VolumeStreamHandler(this, audioManager))
        // startFloatingWindow assigns the engine again right before each service start.
        FloatingWindowServiceV8.flutterEngine = flutterEngine
    }

    /**
     * showFloatingWindow is the only method that works without a running service. Every other
     * method needs FloatingWindowServiceV8.instance. Most methods become a Runnable posted to the
     * service's handler and answer true at once, before the task has run. applyFloatingSettings
     * runs directly on this thread instead.
     */
    private fun onFloatingWindowCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "showFloatingWindow") {
            // The size is stored before the permission check so onActivityResult can use it later.
            // A missing width or height becomes 0.
            requestedWidth = call.argument<Number>("width")?.toInt() ?: 0
            requestedHeight = call.argument<Number>("height")?.toInt() ?: 0
            // Without overlay permission Dart gets false. The window can still open later from
            // onActivityResult when request code 1001 comes back with the permission granted.
            if (!Settings.canDrawOverlays(this)) {
                (DeferredValue(this, 3).invoke() as OverlayPermissionHelper).requestOverlayPermission()
                result.success(false)
                return
            }
            startFloatingWindow()
            result.success(true)
            return
        }
        // When there is no service instance, every other method answers false and does nothing.
        val service = FloatingWindowServiceV8.instance
        if (service == null) {
            result.success(false)
            return
        }
        // Reads a numeric argument as 0 when it is missing. Doubles are truncated, so 120.7
        // becomes 120.
        fun int(key: String) = call.argument<Number>(key)?.toInt() ?: 0
        // Defaults for missing arguments are: visible true, color -1, empty text and route, and
        // empty lists and maps. notify is true only when Dart sends true.
        val task: Runnable = when (call.method) {
            "closeFloatingWindow" -> MainThreadTask(
                3,
                service,
                DecorPostAction(
                    this,
                    IntegrityCheckTask(this, call.argument<String>("route").orEmpty(), call.argument<Boolean>("notify") == true),
                ),
            )
            "updateWindowBounds" -> BoundsUpdateTask(service, int("width"), int("height"), int("x"), int("y"))
            "setCornerRadius" -> CornerRadiusTask(service, call.argument<Number>("radius")?.toFloat() ?: 0f)
            "setDanmakuVisible" -> DispatchTask(0, service, call.argument<Boolean>("visible") ?: true)
            "invalidateOutline" -> ServiceActionTask(service, 0)
            "resumeDanmaku" -> ServiceActionTask(service, 1)
            "pauseDanmaku" -> ServiceActionTask(service, 2)
            "clearDanmaku" -> ServiceActionTask(service, 3)
            "updateDanmakuSettings" -> MainThreadTask(2, service, call.arguments as? Map<*, *> ?: emptyMap<Any, Any>())
            "addDanmakuList" -> MainThreadTask(4, call.argument<List<Map<*, *>>>("items") ?: emptyList<Map<*, *>>(), service)
            "addDanmaku" -> AddDanmakuTask(
                service,
                call.argument<String>("text").orEmpty(),
                call.argument<Number>("color")?.toInt() ?: -1,
                int("mode"),
            )
            "applyFloatingSettings" -> {
                // The cast checks only that the argument is a Map; its keys are not checked to be
                // strings. A null or non-map argument becomes an empty map.
                @Suppress("UNCHECKED_CAST")
                service.applySettings(call.arguments as? Map<String, Any?> ?: emptyMap())
                result.success(true)
                return
            }
            else -> {
                result.notImplemented()
                return
            }
        }
        // result.success(true) below only means the task was queued on the service's handler, not
        // that it has run.
        service.mainHandler.post(task)
        result.success(true)
    }

    /** Starts the floating window service at the size that showFloatingWindow asked for. */
    private fun startFloatingWindow() {
        // Assigned again right before the start so the service receives this activity's current
        // engine.
        FloatingWindowServiceV8.flutterEngine = flutterEngine
        inFloatingWindow = true
        // The requested size travels as the windowWidth and windowHeight extras. A size Dart did
        // not send arrives as 0.
        startService(
            Intent(this, FloatingWindowServiceV8::class.java)
                .putExtra("windowWidth", requestedWidth)
                .putExtra("windowHeight", requestedHeight),
        )
    }

    /** The overlay settings screen (request code 1001) came back: open the window if it may now draw. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed because the user can return from the settings screen without
        // granting the permission. In that case nothing opens, and Dart has already been answered
        // false.
        if (requestCode == 1001 && Settings.canDrawOverlays(this)) startFloatingWindow()
    }

    /**
     * path and title default to empty strings. exportVideo answers later through mainHandler: with
     * the URI on success, or through ResultErrorTask on any Exception. saveToGallery also queues
     * on exportExecutor, behind any running export, and its mimeType defaults to video/mp4.
     */
    private fun onMediaExportCall(exportChannel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path").orEmpty()
        val title = call.argument<String>("title").orEmpty()
        when (call.method) {
            "exportVideo" -> {
                val requestId = call.argument<String>("requestId").orEmpty()
                // Only an explicit true turns it on; a missing or null value means false.
                val force1080p = call.argument<Boolean>("force1080p") == true
                exportExecutor.execute {
                    try {
                        // Each progress value is posted to mainHandler and tagged with requestId,
                        // rather than being sent from the thread that reports it.
                        val uri = MediaExporter.exportMedia(applicationContext, path, title, force1080p) { progress ->
                            mainHandler.post(ExportProgressTask(exportChannel, requestId, progress))
                        }
                        // Only one of this post and the error post runs, because a throw from
                        // exportMedia skips this line, so the result is answered once.
                        mainHandler.post(MainThreadTask(result, uri, 6))
                    } catch (e: Exception) {
                        mainHandler.post(ResultErrorTask(result, e))
                    }
                }
            }
            "saveToGallery" -> exportExecutor.execute(
                SaveImageRunnable(
                    this,
                    path,
                    title,
                    call.argument<Boolean>("asGallery") == true,
                    call.argument<String>("mimeType") ?: "video/mp4",
                    exportChannel,
                    result,
                ),
            )
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        attached = false
        super.onDetachedFromWindow()
    }

    /** Redraws the activity and tells the engine it is shown again. */
    fun refresh() {
        // Invalidating forces a redraw, and appIsResumed reports the resumed state to Flutter. The
        // engine step is skipped while flutterEngine is null.
        window.decorView.invalidate()
        flutterEngine?.lifecycleChannel?.appIsResumed()
    }

    /** Brings the activity back after the floating window closed and hands the route to Flutter. */
    fun resumeFromFloating(route: String) {
        // REORDER_TO_FRONT moves an existing MainActivity to the front instead of starting another
        // one on top. The route also travels along as an extra.
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("route", route),
        )
        // An empty route pushes nothing and leaves Flutter on its current page.
        if (route.isNotEmpty()) flutterEngine?.navigationChannel?.pushRoute(route)
        window.decorView.post(ActivityCheckTask(this, 0))
    }

    fun isIgnoringBatteryOptimizations(): Boolean {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(packageName)
    }

    /** Paints the window with the light or dark splash colour; followSystem takes the night mode. */
    fun applySplashTheme(isDark: Boolean, followSystem: Boolean) {
        // For example, with followSystem true in night mode, splash_dark is chosen whatever isDark
        // says.
        val dark = if (followSystem) {
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        } else {
            isDark
        }
        window.setBackgroundDrawable(ColorDrawable(getColor(if (dark) R.color.splash_dark else R.color.splash_light)))
    }

    companion object {
        const val DEFAULT_STATUS = 0
    }
}
