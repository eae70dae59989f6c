/*
 * Runs one of many small actions as a Runnable, chosen by an integer kind, with target and payload
 * carrying the objects that action needs; run casts them to the types that kind expects. Kind 0
 * executes a function, turns any Exception into a fallback status map, and posts a kind 1 task
 * through IntegrityKeys' main-looper Handler; that task then hands the value to a Flutter
 * MethodChannel.Result. Kinds 2 to 5 update, feed, tear down or resume the floating danmaku window
 * service, and the rest forward their two objects to other classes' methods. A kind paired with
 * arguments of the wrong types fails with ClassCastException only when run executes.
 */
package app.channel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.Uri
import android.util.Log
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.camera.core.impl.utils.Threads
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.layout.WindowLayoutInfo
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend
import com.example.qingcheng.FloatingWindowServiceV8
import com.belrenor.sdk.basead.ui.FullScreenATView
import com.varbto.utils.anr.AnrHandler
import dev.steenbakker.mobile_scanner.MobileScannerHandler
import io.flutter.plugin.common.MethodChannel
import app.events.EventHolder
import app.scanner.ScanResult
import app.support.SyncOperation
import java.io.File
import java.util.concurrent.CountDownLatch

class MainThreadTask(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {

    /**
     * Reorders its arguments so the value lands in target and the Result in payload, which is the
     * layout kinds 0, 1 and 6 read.
     */
    constructor(result: MethodChannel.Result, value: Any?, kind: Int) : this(kind, value, result)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kinds 0 to 28 have their own branches; any other number falls through to the final else
        // branch.
        when (kind) {
            // 执行任务，出错时返回原生错误状态，再把结果投递到主线程
            0 -> (target as () -> Any).let {
                // Only Exception is caught: a thrown Error escapes run and no reply is posted. Any
                // Exception becomes the status map below, so the caller still gets an answer.
                val result = try {
                    it()
                } catch (e: Exception) {
                    mapOf(
                        "client_status" to "native_error",
                        "proof_level" to "unverified",
                    )
                }
                // The reply is posted rather than sent here, so Result.success runs on the main
                // looper whichever thread ran this task.
                IntegrityKeys.mainHandler.post(MainThreadTask(1, result, payload as MethodChannel.Result))
            }
            // 回传 Flutter 结果
            1 -> (payload as MethodChannel.Result).success(target)
            // 更新悬浮弹幕的显示参数（字号、速度、透明度等）
            2 -> (target as FloatingWindowServiceV8).let { service ->
                val param = payload as Map<*, *>
                // With no danmaku view the whole update is skipped, so none of the requested
                // settings are kept for later.
                val view = service.danmakuView ?: return@let
                // Each setting is applied only when its key holds a Number (a Boolean for
                // massiveMode); missing or mistyped keys leave the current value unchanged.
                val newTextSize = (param["fontSize"] as? Number)?.toFloat()
                val newStaticDuration = (param["duration"] as? Number)?.toFloat()
                val newOpacity = (param["opacity"] as? Number)?.toFloat()
                val newLaneAreaRatio = (param["area"] as? Number)?.toFloat()
                val newSpeedFactor = (param["speed"] as? Number)?.toFloat()
                val newLineSpacing = (param["lineHeight"] as? Number)?.toFloat()
                val newStrokeWidth = (param["strokeWidth"] as? Number)?.toFloat()
                val newOverlapAllowed = param["massiveMode"] as? Boolean
                // The old duration and speed factor are read before any update so that the speed
                // ratio below can compare old and new values.
                val oldStaticDuration = view.staticDuration
                val oldSpeedFactor = view.speedFactor
                // Only font size, lane area and line spacing change lane geometry, so only they
                // trigger repositioning of active items.
                val needsLaneRecalc = newTextSize != null || newLaneAreaRatio != null || newLineSpacing != null
                val scaledDensity = view.resources.displayMetrics.scaledDensity
                if (newTextSize != null) {
                    // The size arrives in sp and is scaled to pixels, then clamped to 10–32 sp; at
                    // density 2, a request of 40 becomes 80 px and is clamped to 64.
                    view.textSize = (newTextSize * scaledDensity).coerceIn(10f * scaledDensity, 32f * scaledDensity)
                }
                if (newStaticDuration != null) {
                    view.staticDuration = newStaticDuration.coerceIn(2f, 28f)
                }
                if (newOpacity != null) {
                    view.opacity = newOpacity.coerceIn(0.2f, 1f)
                }
                if (newLaneAreaRatio != null) {
                    view.laneAreaRatio = newLaneAreaRatio.coerceIn(0.08f, 1f)
                }
                if (newSpeedFactor != null) {
                    view.speedFactor = newSpeedFactor.coerceIn(0.5f, 3f)
                }
                if (newLineSpacing != null) {
                    view.lineSpacing = newLineSpacing.coerceIn(1f, 2.2f)
                }
                if (newStrokeWidth != null) {
                    // The clamped width goes to both the view field and the stroke paint, so
                    // drawing uses it without further syncing.
                    val clamped = newStrokeWidth.coerceIn(0f, 6f)
                    view.strokeWidth = clamped
                    view.strokePaint.strokeWidth = clamped
                }
                if (newOverlapAllowed != null) {
                    view.overlapAllowed = newOverlapAllowed
                }
                // Both paints are resynced to textSize on every update, even when the size itself
                // did not change.
                view.fillPaint.textSize = view.textSize
                view.strokePaint.textSize = view.textSize
                if (needsLaneRecalc) {
                    val laneCount = view.computeLaneCount()
                    // A lane count of 0 or less skips repositioning, leaving items, lane edges and
                    // expiry as they were.
                    if (laneCount > 0) {
                        // 重算每条轨道的 Y 坐标
                        var index = 0
                        // Iteration holds the activeItems lock, so other code that synchronizes on
                        // the list cannot change it mid-loop.
                        synchronized(view.activeItems) {
                            val iterator = view.activeItems.iterator()
                            while (iterator.hasNext()) {
                                val item = iterator.next()
                                // Clamping the lane index keeps items on a
                                // valid lane when lanes shrink: index 7 with 5 lanes becomes 4.
                                index = item.lane.coerceIn(0, laneCount - 1)
                                item.lane = index
                                // Bottom items take their Y from the view height minus the
                                // lane offset.
                                item.y = if (item.mode == DanmakuView.MODE_BOTTOM) {
                                    view.height - view.laneY[index]
                                } else {
                                    view.laneY[index]
                                }
                            }
                        }
                        // Lane edges and expiry are rebuilt only after every item has been moved
                        // to its clamped lane.
                        view.updateLaneRights(laneCount)
                        view.syncLaneExpiry()
                    }
                }
                // 时长或速度变化时，按新旧速度之比调整现有弹幕的速度
                if (newStaticDuration != null || newSpeedFactor != null) {
                    // Speed is speedFactor over duration, floored at 0.001 before dividing.
                    // Example: old 1/8 = 0.125, new 2/4 = 0.5, ratio 4, so speed 30 becomes 120.
                    val oldSpeed = (oldSpeedFactor / oldStaticDuration)
                        .let { if (it < 0.001f) 0.001f else it }
                    // The new speed reads the already-clamped view fields, so a requested duration
                    // of 40 counts as 28.
                    val newSpeed = (view.speedFactor / view.staticDuration)
                        .let { if (it < 0.001f) 0.001f else it }
                    // The ratio is clamped to 0.25–6, so one update can at most quarter or
                    // sextuple the speed of existing items.
                    val speedRatio = (newSpeed / oldSpeed).coerceIn(0.25f, 6f)
                    synchronized(view.activeItems) {
                        val iterator = view.activeItems.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            // Speed never drops below 24 after scaling.
                            item.speed = (item.speed * speedRatio).let { if (it < 24f) 24f else it }
                        }
                    }
                    // Expiry is resynced after the speeds change, and it also runs when only one
                    // of duration or speed was sent.
                    view.syncLaneExpiry()
                }
            }
            // 销毁悬浮窗服务
            3 -> (target as FloatingWindowServiceV8).let { service ->
                service.teardown()
                // The static flags are cleared after teardown, so later checks, such as the active
                // test in kind 5, see the service as gone.
                FloatingWindowServiceV8.serviceRunning = false
                FloatingWindowServiceV8.active = false
                FloatingWindowServiceV8.readyNotified = false
                service.windowReady = false
                // The shared instance is cleared before stopSelf, and the payload callback runs
                // last, after the service has been told to stop.
                FloatingWindowServiceV8.instance = null
                service.stopSelf()
                (payload as () -> Unit).invoke()
            }
            // 向悬浮弹幕视图添加新弹幕
            4 -> (target as List<Map<*, *>>).let { rawList ->
                val service = payload as FloatingWindowServiceV8
                // Entries without non-blank text are dropped. Color defaults to white, mode reads
                // type, then mode, then 0, and time defaults to 0.
                val specs = ArrayList<DanmakuSpec>()
                for (raw in rawList) {
                    val text = raw["text"] as? String
                    val spec = text?.takeIf { !it.isBlank() }?.let {
                        DanmakuSpec(
                            color = (raw["color"] as? Number)?.toInt() ?: Color.WHITE,
                            mode = (raw["type"] as? Number)?.toInt() ?: (raw["mode"] as? Number)?.toInt() ?: 0,
                            text = it,
                            retryCount = 0,
                            time = (raw["time"] as? Number)?.toLong() ?: 0L,
                        )
                    } ?: continue
                    specs.add(spec)
                }
                // An empty batch, or a missing view, discards the whole batch without touching the
                // queue.
                if (specs.isEmpty()) return@let
                val view = service.danmakuView ?: return@let
                if (specs.isEmpty()) return@let
                synchronized(view.pendingQueue) {
                    for (spec in specs) {
                        if (spec.text.isBlank()) continue
                        // The queue is capped at 1600 entries: at capacity each new item first
                        // evicts the oldest, so a batch of 10 into a full queue drops the 10
                        // oldest.
                        if (view.pendingQueue.size >= 1600) {
                            view.pendingQueue.removeFirst()
                        }
                        // Text is trimmed before it is queued, so surrounding whitespace never
                        // reaches the view.
                        view.pendingQueue.addLast(
                            spec.copy(text = spec.text.trim())
                        )
                    }
                }
            }
            // 恢复悬浮窗中的 Flutter 引擎并刷新视图
            5 -> if (FloatingWindowServiceV8.active) {
                // This branch runs only while the service is active. Each step swallows its own
                // Exception, so a failure in one step still lets the next one run.
                try { FloatingWindowServiceV8.flutterEngine?.lifecycleChannel?.appIsResumed() } catch (_: Exception) {}
                // A missing Flutter view returns from run at once, skipping the layout request,
                // the redraw and the log line.
                val fv = (target as FloatingWindowServiceV8).flutterView ?: return
                try { fv.requestLayout() } catch (_: Exception) {}
                try { fv.postInvalidateOnAnimation() } catch (_: Exception) {}
                // The payload must be a String reason, and it is used only in this debug log.
                Log.d("FloatingWindowServiceV8", "resumeFlutterForFloatingWindow reason=${payload as String}")
            }
            // 回传 URI 字符串
            6 -> (target as Uri).let { uri ->
                (payload as MethodChannel.Result).success(uri.toString())
            }
            // Kinds 7 to 25 do no work of their own: they cast target and payload to the listed
            // types and pass both to the named method.
            7 -> (target as FullScreenATView).a(payload as com.belrenor.m3.d)
            8 -> (target as com.belrenor.w4.b).g(payload as String)
            9 -> (target as com.belrenor.w4.t_2).a(payload as Runnable)
            10 -> (target as AnrHandler).a(payload as File)
            11 -> TrustedWebActivityServiceConnectionPool.a(
                target as TrustedWebActivityServiceConnectionPool,
                payload as Uri,
            )
            // Here target is the Runnable and payload the CountDownLatch, and both go to Threads.a
            // in that order.
            12 -> (payload as CountDownLatch).let { Threads.a(target as Runnable, it) }
            13 -> ResourcesCompat.FontCallback.a(target as ResourcesCompat.FontCallback, payload as Typeface)
            14 -> DispatchQueue.a(target as DispatchQueue, payload as Runnable)
            15 -> SimpleBasePlayer.d(target as SimpleBasePlayer, payload as SyncOperation)
            // For this kind, target must be a Context, and it is paired with a ConditionVariable
            // payload.
            16 -> (payload as ConditionVariable).let { condition ->
                AudioManagerCompat.a(target as Context, condition)
            }
            // Kinds 17 to 21 all take a MediaMetricsListener target, and the event type in the
            // payload picks which static method receives it.
            17 -> MediaMetricsListener.d(target as MediaMetricsListener, payload as TrackChangeEvent)
            18 -> MediaMetricsListener.c(target as MediaMetricsListener, payload as NetworkEvent)
            19 -> MediaMetricsListener.a(target as MediaMetricsListener, payload as PlaybackErrorEvent)
            20 -> MediaMetricsListener.b(target as MediaMetricsListener, payload as PlaybackMetrics)
            21 -> MediaMetricsListener.e(target as MediaMetricsListener, payload as PlaybackStateEvent)
            22 -> SphericalGLSurfaceView.b(target as SphericalGLSurfaceView, payload as SurfaceTexture)
            23 -> PlayerView.a(target as PlayerView, payload as Bitmap)
            24 -> ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                target as ExtensionEmbeddingBackend.SplitListenerWrapper,
                payload as ArrayList<*>,
            )
            25 -> SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                target as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper,
                payload as WindowLayoutInfo,
            )
            // 向 Flutter 事件通道发送事件
            26 -> (target as EventHolder).sink?.success(payload)
            // Kinds 27, 28 and the else branch each pass a MobileScannerHandler-related call a
            // list, a string or a scan result.
            27 -> MobileScannerHandler.f(target as MobileScannerHandler, payload as List<*>)
            28 -> (payload as String).let { MobileScannerHandler.e(target as MobileScannerHandler, it) }
            else -> (target as ScanResult).let {
                // Any kind outside 0–28 lands here, so target must be a ScanResult and payload a
                // Result, or the casts throw.
                MobileScannerHandler.g(payload as MethodChannel.Result, it)
            }
        }
    }
}
