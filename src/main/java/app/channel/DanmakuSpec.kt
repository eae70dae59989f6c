package app.channel

/** One queued danmaku: its colour, its mode (scroll, top or bottom), its text, how often layout retried it, and its time. */
data class DanmakuSpec(
    val color: Int,
    val mode: Int,
    val text: String,
    val retryCount: Int,
    val time: Long,
)
