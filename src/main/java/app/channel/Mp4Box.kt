package app.channel

/** An MP4 box inside a byte array: start of its header, start of its content, and its end (exclusive). */
data class Mp4Box(
    val type: String,
    val start: Int,
    val contentStart: Int,
    val end: Int,
)
