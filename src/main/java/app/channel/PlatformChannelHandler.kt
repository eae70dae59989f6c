package app.channel

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.TrafficStats
import android.os.PowerManager
import app.media.StreamCopier
import app.sequence.DeferredValue
import com.example.qingcheng.DownloadForegroundService
import com.example.qingcheng.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoDiskCache
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

/**
 * Serves one Flutter method channel per instance, with the constructor's kind choosing which fixed
 * set of method names it answers. Every branch finishes by calling result exactly once, either
 * directly or, for the integrity calls, through the task it hands off. Several branches read or
 * write state kept on the owning MainActivity, such as its wake lock and its splash-theme hook.
 */
class PlatformChannelHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Kind 0 selects the integrity calls, 1 the cache call, 2 the download and lifecycle
        // calls; any other value, including negatives or 3 and above, falls through to the splash
        // and theme calls.
        when (kind) {
            0 -> handleIntegrity(call, result)
            1 -> handleExo(call, result)
            2 -> handleLifecycle(call, result)
            else -> handleSplash(call, result)
        }
    }

    private fun handleIntegrity(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // None of these three cases computes anything on the calling thread: each builds a worker
        // object, wraps it with the result in MainThreadTask and submits it to
        // IntegrityKeys.executor, so the reply is sent by that task and not here.
        when (call.method) {
            "getKeyInfo" -> {
                val reader = LazySingletons(0)
                IntegrityKeys.executor.execute(
                    MainThreadTask(0, reader, result),
                )
            }
            "createProof" -> {
                // A missing challenge becomes an empty string rather than null, so the task is
                // always built.
                val challenge = call.argument<String>("challenge").orEmpty()
                // Only an argument equal to Boolean true turns attestation on; a missing value,
                // false, or a string such as "true" all give false.
                val requireAttestation = call.argument<Any>("require_attestation") == true
                val creator = IntegrityCheckTask(challenge, activity, requireAttestation)
                IntegrityKeys.executor.execute(
                    MainThreadTask(0, creator, result),
                )
            }
            "signPayload" -> {
                // As with challenge, an absent payload is signed as an empty string.
                val payload = call.argument<String>("payload").orEmpty()
                val signer = DeferredValue(payload, 1)
                IntegrityKeys.executor.execute(
                    MainThreadTask(0, signer, result),
                )
            }
            else -> result.notImplemented()
        }
    }

    private fun handleExo(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "clearExoCache" -> {
                try {
                    // Any exception from clearing is sent back as an EXO_CACHE_CLEAR_ERROR
                    // carrying the exception message, so the caller sees a failure rather than
                    // false.
                    VideoDiskCache.clearAll(activity.applicationContext)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("EXO_CACHE_CLEAR_ERROR", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    private fun handleLifecycle(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "pauseExoLoading" -> {
                try {
                    // The class is found by name at run time, so this file compiles without it; if
                    // it or its static setGlobalPaused method is absent, the exception is
                    // swallowed and the call still reports true.
                    val clazz = Class.forName("io.flutter.plugins.videoplayer.AlwaysLoadControl")
                    val method = clazz.getMethod("setGlobalPaused", Boolean::class.javaPrimitiveType)
                    // The null receiver works because setGlobalPaused is looked up as a static
                    // method; true pauses loading and the resume branch passes false.
                    method.invoke(null, true)
                } catch (_: Exception) {
                }
                result.success(true)
            }
            "resumeExoLoading" -> {
                try {
                    val clazz = Class.forName("io.flutter.plugins.videoplayer.AlwaysLoadControl")
                    val method = clazz.getMethod("setGlobalPaused", Boolean::class.javaPrimitiveType)
                    method.invoke(null, false)
                } catch (_: Exception) {
                }
                result.success(true)
            }
            "acquireCpuWakeLock" -> {
                // Holds a partial wake lock for at most four hours while downloads run.
                if (activity.wakeLock == null) {
                    val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                    activity.wakeLock =
                        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:download")
                }
                // Acquiring only when not held means repeated calls do not stack; the timeout is 4
                // * 60 * 60 * 1000 = 14,400,000 ms.
                if (activity.wakeLock?.isHeld == false) {
                    activity.wakeLock?.acquire(4 * 60 * 60 * 1000L)
                }
                result.success(true)
            }
            "releaseCpuWakeLock" -> {
                // Release is skipped when the lock is null or not held, so an extra release call
                // is harmless and still answers true.
                if (activity.wakeLock?.isHeld == true) {
                    activity.wakeLock?.release()
                }
                result.success(true)
            }
            "startForegroundService" -> {
                // Start DownloadForegroundService.
                try {
                    val intent = Intent(activity, DownloadForegroundService::class.java)
                    // From O onward the start goes through WindowCompat.startForegroundServiceCompat, and older
                    // releases use a plain startService. Failures are only logged, and true is
                    // returned either way.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        WindowCompat.startForegroundServiceCompat(
                            activity,
                            intent,
                        )
                    } else {
                        activity.startService(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                result.success(true)
            }
            "stopForegroundService" -> {
                // Stop DownloadForegroundService.
                try {
                    // Stopping is attempted even if the service was never started; any exception
                    // is printed and the reply is still true.
                    activity.stopService(
                        Intent(activity, DownloadForegroundService::class.java),
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                result.success(true)
            }
            "getUidRxBytes" -> {
                // The value is this app's received-byte total as a Long; on devices without
                // per-uid counters TrafficStats returns its UNSUPPORTED value of -1, which is
                // passed through unchanged.
                val bytes = TrafficStats.getUidRxBytes(android.os.Process.myUid())
                result.success(bytes)
            }
            "requestIgnoreBatteryOptimizations" -> {
                // When the app is not yet exempt, the system request screen is opened and false is
                // returned right away, because the user's choice is not known yet; true comes back
                // only if the exemption already holds.
                if (!activity.isIgnoringBatteryOptimizations()) {
                    try {
                        val intent = Intent(
                            android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        )
                        // The package URI names this app so the request is for it and not for a
                        // list of apps.
                        intent.data = android.net.Uri.parse("package:${activity.packageName}")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    } catch (_: Exception) {
                    }
                    result.success(false)
                } else {
                    result.success(true)
                }
            }
            "isIgnoringBatteryOptimizations" -> {
                result.success(activity.isIgnoringBatteryOptimizations())
            }
            "playMessageNotificationSound" -> {
                val played = try {
                    val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    // getDefaultUri can yield null when no default sound is set; then nothing
                    // plays and false is returned.
                    if (notification != null) {
                        val ringtone = RingtoneManager.getRingtone(activity.applicationContext, notification)
                        ringtone?.play()
                        // Reports true once a Ringtone object was obtained; play starts the sound
                        // without waiting, so true does not mean the sound finished.
                        ringtone != null
                    } else {
                        false
                    }
                } catch (_: Exception) {
                    false
                }
                result.success(played)
            }
            "openBatteryOptimizationSettings" -> {
                var success = false
                try {
                    val intent = Intent(
                        android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    // Set only after startActivity returns, so false means the settings screen
                    // could not be launched.
                    success = true
                } catch (_: Exception) {
                    success = false
                }
                result.success(success)
            }
            "openVendorBatterySettings" -> {
                // targets is tried in order: nine vendor screens first, then this app's details
                // page, then the system battery-optimization list.
                val targets = ArrayList<Intent>()
                val vendor = ArrayList<Intent>()

                // Xiaomi (MIUI)
                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.miui.powerkeeper",
                            "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                // OPPO / ColorOS
                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.oplus.battery",
                            "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                // ViVO / IQOO
                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                // HuaWei
                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                // Samsung
                vendor.add(
                    Intent().apply {
                        component = ComponentName(
                            "com.samsung.android.lool",
                            "com.samsung.android.sm.ui.battery.BatteryActivity",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )

                // Vendor entries go first so a device-specific screen wins over the generic ones
                // when it exists.
                targets.addAll(vendor)

                // generic fallback
                val detail = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                detail.data = android.net.Uri.parse("package:${activity.packageName}")
                detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                targets.add(detail)

                val batterySettings = Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                batterySettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                targets.add(batterySettings)

                var handled = false
                for (t in targets) {
                    try {
                        // A null resolveActivity means no installed app offers that component, so
                        // the intent is skipped without starting anything.
                        if (t.resolveActivity(activity.packageManager) != null) {
                            // startActivity can still throw for a resolved component, for example
                            // one that is not exported; the catch moves on to the next target.
                            activity.startActivity(t)
                            handled = true
                            break
                        }
                    } catch (_: Exception) {
                        // try next
                    }
                }
                // False only if none of the eleven targets both resolved and started.
                result.success(handled)
            }
            else -> result.notImplemented()
        }
    }

    private fun handleSplash(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "setSplashTheme" -> {
                // Accept either raw Boolean or a Map with keys: isDark, followSystem
                val isDark = when (val a = call.arguments) {
                    is Boolean -> a
                    is Map<*, *> -> (a["isDark"] as? Boolean) ?: false
                    else -> false
                }
                val followSystem = when (val a = call.arguments) {
                    is Map<*, *> -> (a["followSystem"] as? Boolean) ?: false
                    else -> false
                }
                // The keys carry the flutter. prefix inside FlutterSharedPreferences, the file and
                // prefix used by the Flutter shared_preferences plugin, so Dart code can read them
                // back as splash_is_dark and splash_follow_system.
                activity
                    .getSharedPreferences("FlutterSharedPreferences", android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("flutter.splash_is_dark", isDark)
                    .putBoolean("flutter.splash_follow_system", followSystem)
                    .apply()

                // The values are written with apply, which saves in the background, and are then
                // applied to the activity at once, so the change takes effect before the write
                // finishes.
                activity.applySplashTheme(isDark, followSystem)
                result.success(true)
            }
            "loadThemePack" -> {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val args = call.arguments as? Map<String, Any?>
                    // A missing map, a missing key or a non-map argument all give an empty name,
                    // which fails the check below.
                    val rawName = args?.get("packName")?.toString() ?: ""
                    val fileName =
                        if (Pattern.compile("^[0-9a-f]{32}$").matcher(rawName).matches()) {
                            rawName
                        } else {
                            result.error("INVALID_THEME_PACK", "Invalid theme pack name", null)
                            // This return leaves handleSplash, so no asset is opened and result is
                            // not called a second time.
                            return
                        }
                    val bytes =
                        activity.assets.open(fileName).use { stream ->
                            val buffer = ByteArrayOutputStream(maxOf(8192, stream.available()))
                            StreamCopier.copy(
                                stream,
                                buffer,
                            )
                            buffer.toByteArray()
                        }
                    // The raw bytes are sent as a byte array, which the standard message codec
                    // hands to Dart as a Uint8List.
                    result.success(bytes)
                } catch (e: Exception) {
                    result.error("THEME_PACK_READ_FAILED", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
