/*
 * Describes a media file, or an inclusive byte range within it, with an optional duration.
 */
package app.channel

import java.io.File

data class DashReference(
    val file: File,
    val byteRangeStart: Long?,
    val byteRangeEnd: Long?,
    val durationMs: Long?,
) {
    val byteLength: Long
        get() {
            val start = byteRangeStart
            val end = byteRangeEnd
            if (start != null && end != null) {
                // The bounds are inclusive, so start 0 and end 99 give 100 bytes; an end before
                // the start gives 0.
                return (end - start + 1L).coerceAtLeast(0L)
            }
            // If either bound is null, the whole file's length counts instead.
            return file.length().coerceAtLeast(0L)
        }
}
