package app.channel

/** A top-level MP4 box located by file offsets; end is exclusive. */
data class BoxHeader(
    val type: String,
    val start: Long,
    val headerSize: Long,
    val contentStart: Long,
    val end: Long,
)
