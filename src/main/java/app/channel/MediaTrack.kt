package app.channel

import java.io.File

/**
 * One DASH representation resolved to local files. initialization may be null when the
 * segments carry their own headers; timescale stays as the unparsed attribute.
 */
data class MediaTrack(
    val directory: File,
    val initialization: DashReference?,
    val segments: List<DashReference>,
    val codecs: String?,
    val codec: String?,
    val mimeType: String,
    val representationId: String?,
    val bandwidth: String?,
    val timescale: String?,
)
