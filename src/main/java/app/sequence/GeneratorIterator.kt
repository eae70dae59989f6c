/*
 * Lazily walks a kind-0 ConfigurableSequence. The first item comes from calling its input, and
 * each later item comes from applying its function to the previous one. The first null ends the
 * walk.
 */
package app.sequence

class GeneratorIterator(val source: ConfigurableSequence) : Iterator<Any?> {
    var nextValue: Any? = null

    // -2: nothing computed yet, -1: next value pending, 0: finished, 1: value ready
    var state = -2

    fun computeNext() {
        val nextItem = if (state == -2) {
            (source.input as () -> Any?)()
        } else {
            @Suppress("UNCHECKED_CAST")
            (source.transformer as ((Any?) -> Any?))(nextValue!!)
        }
        nextValue = nextItem
        state = if (nextItem == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): Any? {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = nextValue
        // This marks the item as consumed, so the next hasNext or next call derives a successor
        // from it.
        state = -1
        return result
    }
}
