package com.example.qingcheng

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start under Robolectric (an example, not a test): MainActivity through
 * onCreate/onStart/onResume, one call from the Dart side on each of its channels, the floating
 * window service at 640x360, and every reply and every call the app made back to Dart.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        // The device's keystore, as the phone has it (stand-in in stubs/keystore).
        keystore.AndroidKeyStoreProvider.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor
        println("channels: " + dart.channels().sorted())
        val service = Robolectric.buildService(
            FloatingWindowServiceV8::class.java,
            Intent(activity, FloatingWindowServiceV8::class.java).putExtra("windowWidth", 640).putExtra("windowHeight", 360),
        ).create().startCommand(0, 1).get()
        val calls = listOf(
            Triple("com.app/integrity", "getKeyInfo", null),
            Triple("com.app/exo_cache", "clearExoCache", null),
            Triple("com.app/app_lifecycle", "isIgnoringBatteryOptimizations", null),
            Triple("com.app/splash_theme", "setSplashTheme", mapOf("isDark" to true, "followSystem" to false)),
            Triple("com.app/volume", "getVolume", null),
            Triple("com.app/media_export", "exportVideo", mapOf("path" to "/missing.mp4", "title" to "demo", "requestId" to "1")),
            Triple("com.app/floating_window", "setDanmakuVisible", mapOf("visible" to true)),
        )
        val replies = calls.map { (channel, method, args) -> Triple(channel, method, dart.call(channel, method, args)) }
        dart.listen("com.app/volume_events", mapOf("fetchInitialVolume" to true))
        val deadline = System.currentTimeMillis() + 10_000
        while (replies.any { !it.third.done } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // The window's first draw tells Dart that it is ready.
        service.flutterView?.viewTreeObserver?.dispatchOnDraw()
        ShadowLooper.idleMainLooper()
        replies.forEach { (channel, method, reply) -> println("$channel $method -> $reply") }
        println("floating window: " + service.currentBounds())
        dart.sent().forEach { println("to Dart: $it") }
    }
}
