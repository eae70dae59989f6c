/*
 * Lets one Sequence class serve three roles: each public constructor stores a kind code with its
 * input and function, and iterator() builds a new iterator for that kind on every call.
 */
package app.sequence

import app.text.DefaultIterator
import app.text.StringTransform

class ConfigurableSequence private constructor(
    val kind: Int,
    val input: Any,
    val transformer: Function<*>
) : Sequence<Any?> {
    /**
     * With kind 0, the input is called once for the first item, and the function derives each
     * later item from the one before it.
     */
    constructor(input: (() -> Any?), getNextValue: ((Any?) -> Any?)) : this(0, input, getNextValue)

    constructor(sequence: Sequence<Any?>, transformer: ((Any?) -> Any?)) : this(1, sequence, transformer)

    constructor(input: String, transformer: StringTransform) : this(2, input, transformer)

    override fun iterator(): Iterator<Any?> = when (kind) {
        0 -> GeneratorIterator(this)
        1 -> TransformingIterator(this)
        else -> DefaultIterator(this)
    }
}
