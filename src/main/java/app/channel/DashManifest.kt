/*
 * Groups a DASH package root with its tracks, probe result, byte total and timing strings.
 */
package app.channel

import java.io.File

data class DashManifest(
    val packageRoot: File,
    val video: MediaTrack,
    val audio: MediaTrack?,
    val probe: ProbeResult,
    val totalBytes: Long,
    val mediaPresentationDuration: String?,
    val periodDuration: String?,
    val minBufferTime: String?,
)
