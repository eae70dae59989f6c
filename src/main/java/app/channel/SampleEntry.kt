package app.channel

/** One trun row; a null field falls back to the fragment or track defaults. */
data class SampleEntry(
    val duration: Long?,
    val size: Int?,
    val flags: Long?,
    val compositionTimeOffset: Long,
)
