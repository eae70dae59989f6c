/*
 * Pairs a template segment number with its optional duration in milliseconds.
 */
package app.channel

data class DashTemplateSegment(
    val number: Long,
    val durationMs: Long?,
)
