package app.channel

/**
 * A Matroska track entry read from an MP4 initialization segment. type is 1 for video and 2 for
 * audio; width and height belong to video, sampleRate and channels to audio.
 */
data class TrackConfig(
    val trackNumber: Int,
    val type: Int,
    val codecId: String,
    val codecPrivate: ByteArray,
    val timescale: Long,
    val width: Int?,
    val height: Int?,
    val sampleRate: Double?,
    val channels: Int?,
    val extends: TrackExtendsDefaults,
)
