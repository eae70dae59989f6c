/*
 * Provides helpers for the custom sequences: building a generator from a seed, mapping while
 * dropping nulls, reading the first element, and collecting into a list.
 */
package app.sequence

fun firstOrNull(sequence: FilteringSequence): Any? {
    val iterator = FilteringIterator(sequence)
    if (!iterator.hasNext()) {
        return null
    }
    return iterator.next()
}

fun generateSequence(nextFunction: (Any?) -> Any?, seed: Any?): Sequence<Any?> {
    // A null seed gives the empty sequence. Otherwise the seed is wrapped as a constant supplier,
    // so the iterator's first computed item is the seed.
    return if (seed == null) EmptySequence else DeferredValue(seed, 0).let {
        ConfigurableSequence(
            it,
            nextFunction
        )
    }
}

fun mapNotNull(sequence: Sequence<Any?>, transform: (Any?) -> Any?): FilteringSequence {
    val transformed = ConfigurableSequence(sequence, transform)
    // ResultMapper(0) matches null values; with sendWhen = false they are dropped.
    val isNull = ResultMapper(0)
    return FilteringSequence(transformed, false, isNull)
}

fun toList(sequence: Sequence<Any?>): List<Any?> {
    val iterator = sequence.iterator()
    if (!iterator.hasNext()) {
        return emptyList()
    }
    val first = iterator.next()
    // A single item returns a one-element list without allocating an ArrayList.
    if (!iterator.hasNext()) {
        return listOf(first)
    }
    val list = ArrayList<Any?>()
    list.add(first)
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list
}
