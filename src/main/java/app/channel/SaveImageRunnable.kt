/*
 * Exports the media at source with MediaExporter, passing each progress value to emitSaveProgress
 * together with the mime type. It then posts the resulting URI string to the Flutter result on the
 * UI thread.
 */
package app.channel

import com.example.qingcheng.MainActivity
import io.flutter.plugin.common.MethodChannel
import app.media.MediaExporter

internal class SaveImageRunnable(
    private val activity: MainActivity,
    private val source: String,
    private val displayName: String,
    private val asGallery: Boolean,
    private val mimeType: String,
    private val channel: MethodChannel,
    private val result: MethodChannel.Result,
) : Runnable {
    override fun run() {
        try {
            val uri = MediaExporter.exportMedia(activity.applicationContext, source, displayName, asGallery) { progress ->
                emitSaveProgress(activity, channel, progress, mimeType)
            }
            activity.runOnUiThread { result.success(uri.toString()) }
        } catch (error: Exception) {
            // Any Exception is reported as "save_failed" with its message, so the Dart caller
            // always gets exactly one reply.
            activity.runOnUiThread { result.error("save_failed", error.message, null) }
        }
    }
}
