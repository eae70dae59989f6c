/*
 * Calls each platform channel that MainActivity registers on its Flutter engine, through the
 * DartExecutor call helper, and checks the Android side effect behind it. The effects covered are
 * the disk cache, the global load-pause flag, a CPU wake lock and the download foreground service.
 * The rest are battery settings screens, traffic and sound queries, the saved splash theme, theme
 * packs, stream volume and the volume event stream. Every call idles the main looper so posted
 * replies arrive before the assertions.
 */
package com.example.qingcheng

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.TrafficStats
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.videoplayer.AlwaysLoadControl
import io.flutter.plugins.videoplayer.VideoDiskCache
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityChannelsTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine!!.dartExecutor
    }

    private fun call(channel: String, method: String, args: Any? = null): DartExecutor.Reply =
        dart.call(channel, method, args).also { ShadowLooper.idleMainLooper() }

    @Test
    fun registersEveryChannelAndSharesTheEngine() {
        val expected = listOf(
            "com.app/integrity", "com.app/exo_cache", "com.app/app_lifecycle", "com.app/splash_theme",
            "com.app/floating_window", "com.app/media_export", "com.app/volume",
        )
        assertTrue(dart.channels().containsAll(expected))
        // The activity hands its engine to FloatingWindowServiceV8, so both talk to the same Dart
        // side.
        assertEquals(activity.flutterEngine, FloatingWindowServiceV8.flutterEngine)
        assertTrue(call("com.app/exo_cache", "nope").notImplemented)
        assertTrue(call("com.app/app_lifecycle", "nope").notImplemented)
        assertTrue(call("com.app/splash_theme", "nope").notImplemented)
    }

    @Test
    fun clearExoCacheEmptiesTheDiskCache() {
        val cache = VideoDiskCache.getInstance(activity)
        // The committed entry is listed under its URL key with the 7-byte length of segment, and
        // clearExoCache must remove it.
        cache.startFile("https://v.test/a.m3u8").writeText("segment")
        cache.commitFile("https://v.test/a.m3u8", 7)
        assertEquals(setOf("https://v.test/a.m3u8"), cache.keys)
        assertEquals(true, call("com.app/exo_cache", "clearExoCache").value)
        assertTrue(cache.keys.isEmpty())
    }

    @Test
    fun pauseAndResumeExoLoadingSetTheGlobalFlag() {
        // globalPaused is a static field that is not public, so it is read by reflection with a
        // null receiver.
        val flag = AlwaysLoadControl::class.java.getDeclaredField("globalPaused").apply { isAccessible = true }
        assertEquals(true, call("com.app/app_lifecycle", "pauseExoLoading").value)
        assertTrue(flag.getBoolean(null))
        assertEquals(true, call("com.app/app_lifecycle", "resumeExoLoading").value)
        assertFalse(flag.getBoolean(null))
    }

    @Test
    fun cpuWakeLockIsHeldOnceAndReleased() {
        // Acquiring twice leaves one lock held, and a single release frees it, so acquires are not
        // counted.
        call("com.app/app_lifecycle", "acquireCpuWakeLock")
        val lock = activity.wakeLock!!
        call("com.app/app_lifecycle", "acquireCpuWakeLock")
        assertTrue(lock.isHeld)
        assertEquals(true, call("com.app/app_lifecycle", "releaseCpuWakeLock").value)
        assertFalse(lock.isHeld)
        // A second release of an unheld lock must not throw.
        assertEquals(true, call("com.app/app_lifecycle", "releaseCpuWakeLock").value)
    }

    @Test
    fun foregroundServiceStartsAndStops() {
        // The activity only starts the service; the test creates it from the started intent to
        // check that it runs in the foreground with its notification id.
        call("com.app/app_lifecycle", "startForegroundService")
        val started = shadowOf(activity).nextStartedService
        assertEquals(DownloadForegroundService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(DownloadForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(DownloadForegroundService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        call("com.app/app_lifecycle", "stopForegroundService")
        assertEquals(DownloadForegroundService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
    }

    @Test
    fun batteryOptimizationRequestOnlyWhenNotExempt() {
        val power = shadowOf(activity.getSystemService(Context.POWER_SERVICE) as PowerManager)
        power.setIgnoringBatteryOptimizations(activity.packageName, false)
        assertEquals(false, call("com.app/app_lifecycle", "isIgnoringBatteryOptimizations").value)
        // When not exempt, the request answers false and opens the system prompt for this package.
        // Once exempt, it answers true and opens nothing.
        assertEquals(false, call("com.app/app_lifecycle", "requestIgnoreBatteryOptimizations").value)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        assertEquals("package:" + activity.packageName, intent.dataString)
        power.setIgnoringBatteryOptimizations(activity.packageName, true)
        assertEquals(true, call("com.app/app_lifecycle", "isIgnoringBatteryOptimizations").value)
        assertEquals(true, call("com.app/app_lifecycle", "requestIgnoreBatteryOptimizations").value)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun vendorBatterySettingsOpenTheFirstScreenThatResolves() {
        // Exactly one vendor screen is opened, and it is one that resolves on this device.
        assertEquals(true, call("com.app/app_lifecycle", "openVendorBatterySettings").value)
        val opened = shadowOf(activity).nextStartedActivity
        assertNotNull(opened.resolveActivity(activity.packageManager))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(true, call("com.app/app_lifecycle", "openBatteryOptimizationSettings").value)
    }

    @Test
    fun rxBytesAndNotificationSoundAnswer() {
        // The channel returns the received byte count TrafficStats gives for this process's uid.
        // The sound call answers whether a default notification ringtone exists.
        assertEquals(TrafficStats.getUidRxBytes(Process.myUid()), call("com.app/app_lifecycle", "getUidRxBytes").value)
        val sound = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        assertEquals(sound != null, call("com.app/app_lifecycle", "playMessageNotificationSound").value)
    }

    @Test
    fun splashThemeIsSavedAndPainted() {
        // The theme is stored in the FlutterSharedPreferences file under flutter.-prefixed keys,
        // the layout Flutter's shared_preferences plugin reads. The window background is repainted
        // at once.
        call("com.app/splash_theme", "setSplashTheme", mapOf("isDark" to true, "followSystem" to false))
        val prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("flutter.splash_is_dark", false))
        assertFalse(prefs.getBoolean("flutter.splash_follow_system", true))
        assertEquals(activity.getColor(R.color.splash_dark), (activity.window.decorView.background as ColorDrawable).color)
        // A raw Boolean is accepted; followSystem takes the (day) system mode over isDark.
        call("com.app/splash_theme", "setSplashTheme", false)
        assertFalse(prefs.getBoolean("flutter.splash_is_dark", true))
        call("com.app/splash_theme", "setSplashTheme", mapOf("isDark" to true, "followSystem" to true))
        assertEquals(activity.getColor(R.color.splash_light), (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun themePackIsReadOnlyForAHexNameThatExists() {
        // A 32-character hex name of an existing pack returns its bytes, and the assertion message
        // shows the whole reply if it fails.
        val ok = call("com.app/splash_theme", "loadThemePack", mapOf("packName" to "0123456789abcdef0123456789abcdef"))
        assertEquals(ok.toString(), "theme-pack-bytes\n", String(ok.value as ByteArray))
        // A name that is not hex is refused with INVALID_THEME_PACK, while a valid name with no
        // file behind it fails with THEME_PACK_READ_FAILED.
        val bad = call("com.app/splash_theme", "loadThemePack", mapOf("packName" to "../secret"))
        assertEquals("INVALID_THEME_PACK", bad.errorCode)
        val missing = call("com.app/splash_theme", "loadThemePack", mapOf("packName" to "f".repeat(32)))
        assertEquals("THEME_PACK_READ_FAILED", missing.errorCode)
    }

    @Test
    fun volumeIsSetAndRead() {
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        call("com.app/volume", "setVolume", mapOf("volume" to 0.5, "showSystemUI" to false))
        // Half the maximum is rounded with rint to a whole step, 3.0 is clamped to the maximum,
        // and getVolume reports the level as the fraction 1.0.
        assertEquals(Math.rint(max * 0.5).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        call("com.app/volume", "setVolume", mapOf("volume" to 3.0, "showSystemUI" to false))
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(1.0, call("com.app/volume", "getVolume").value as Double, 1e-9)
    }

    @Test
    fun volumeEventsKeepOneReceiver() {
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
        val changed = Intent("android.media.VOLUME_CHANGED_ACTION")
        fun events() = dart.sent().filter { it.channel == "com.app/volume_events" }.map { it.arguments }
        fun receivers() = shadowOf(activity.application).registeredReceivers.count { it.intentFilter.hasAction(changed.action) }
        // Listening with fetchInitialVolume emits the current fraction at once. Listening again
        // must replace the VOLUME_CHANGED_ACTION receiver rather than add a second one.
        dart.listen("com.app/volume_events", mapOf("fetchInitialVolume" to true))
        assertEquals(listOf<Any>(1.0), events())
        dart.listen("com.app/volume_events", null)
        assertEquals(1, receivers())
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        // After the level drops to 0 the broadcast emits 0.0, and cancelling unregisters the
        // receiver.
        activity.sendBroadcast(changed)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf<Any>(1.0, 0.0), events())
        dart.cancel("com.app/volume_events", null)
        assertEquals(0, receivers())
    }
}
