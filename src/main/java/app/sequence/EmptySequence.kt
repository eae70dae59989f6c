package app.sequence

/** A sequence with no elements; generateSequence returns it for a null seed. */
object EmptySequence : Sequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()
}
