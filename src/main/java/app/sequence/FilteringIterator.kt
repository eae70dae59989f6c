package app.sequence

class FilteringIterator(val source: FilteringSequence) : Iterator<Any?> {
    val iterator = source.sequence.iterator()
    var nextItem: Any? = null

    // -1: next element not looked for yet, 0: no more elements, 1: element ready
    var nextState = -1

    /** Skips elements until one passes the filter or the source ends. */
    fun calcNext() {
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (source.predicate(item) == source.sendWhen) {
                nextItem = item
                nextState = 1
                return
            }
        }
        nextState = 0
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) calcNext()
        return nextState == 1
    }

    override fun next(): Any? {
        if (nextState == -1) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem
        nextItem = null
        nextState = -1
        return result
    }
}
