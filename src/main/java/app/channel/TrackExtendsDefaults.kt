package app.channel

/** Sample defaults of a track's trex box; each is null when absent. */
data class TrackExtendsDefaults(
    val defaultDuration: Long?,
    val defaultSize: Int?,
    val defaultFlags: Long?,
)
