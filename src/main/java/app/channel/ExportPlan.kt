package app.channel

/**
 * How one export is written: the gallery file name and type, and whether the input is remuxed
 * first. durationMs is known only for a remux.
 */
data class ExportPlan(
    val extension: String,
    val mimeType: String,
    val fileName: String,
    val remux: Boolean,
    val durationMs: Long?,
)
