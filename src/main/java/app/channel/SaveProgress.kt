package app.channel

import android.app.Activity
import io.flutter.plugin.common.MethodChannel

/** Posts "saveProgress" {progress, mimeType} to Dart; invokeMethod must run on the UI thread. */
fun emitSaveProgress(activity: Activity, channel: MethodChannel, progress: Double, mimeType: String) {
    activity.runOnUiThread {
        channel.invokeMethod("saveProgress", mapOf("progress" to progress, "mimeType" to mimeType))
    }
}
