package app.channel

/** Sample defaults of a fragment's tfhd box; they win over the track's trex defaults. */
data class FragmentDefaults(
    val duration: Long?,
    val size: Int?,
    val flags: Long?,
)
