package app.channel

/**
 * Lowercase codec names of the first video and audio streams; each may be null, as may the
 * duration.
 */
data class ProbeResult(
    val videoCodec: String?,
    val audioCodec: String?,
    val durationMs: Long?,
)
