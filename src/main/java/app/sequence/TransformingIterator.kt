package app.sequence

/** Iterates the wrapped sequence of a kind 1 ConfigurableSequence, passing each element through its transformer. */
class TransformingIterator(val source: ConfigurableSequence) : Iterator<Any?> {
    @Suppress("UNCHECKED_CAST")
    val iterator = (source.input as Sequence<Any?>).iterator()

    override fun hasNext(): Boolean = iterator.hasNext()

    @Suppress("UNCHECKED_CAST")
    override fun next(): Any? = (source.transformer as (Any?) -> Any?)(iterator.next())
}
