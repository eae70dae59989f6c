package app.sequence

/**
 * Keeps the elements whose predicate result equals sendWhen; mapNotNull passes the null test with
 * sendWhen = false, so nulls are dropped.
 */
class FilteringSequence(
    val sequence: Sequence<Any?>,
    val sendWhen: Boolean,
    val predicate: (Any?) -> Any?
) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = FilteringIterator(this)
}
