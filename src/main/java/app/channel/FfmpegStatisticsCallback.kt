package app.channel

import app.media.MediaExporter
import ffmpeg.Statistics
import ffmpeg.StatisticsCallback
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Turns ffmpeg statistics into remux progress between 0.1 and 0.86: processed time over the
 * duration when the duration is known, else bytes written so far over the input's total bytes.
 */
class FfmpegStatisticsCallback(
    val durationMs: Long?,
    val totalBytes: Long,
    val outputFile: File,
    val lastReported: Ref.DoubleRef,
    val onProgress: ProgressListener,
) : StatisticsCallback {
    override fun apply(statistics: Statistics) {
        val time = statistics.time
        val fraction = if (durationMs != null && durationMs > 0L && time > 0.0) {
            time / durationMs
        } else if (totalBytes > 0L) {
            outputFile.length().toDouble() / totalBytes
        } else {
            return
        }
        MediaExporter.reportProgress(lastReported, onProgress, fraction * 0.76 + 0.1)
    }
}
