/*
 * Checks the sequence helpers from the outside. generateSequence stops at the first null step
 * result, mapNotNull keeps only non-null results for toList and firstOrNull, and
 * ConfigurableSequence maps each line of its text through a StringTransform. ResultMapper and
 * CallbackAdapter are each checked with one value per kind.
 */
package app.sequence

import app.text.StringTransform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SequencesKtTest {
    @Test
    fun generateSequenceRunsUntilNull() {
        // The step maps 1 to 2, 2 to 3, 3 to 4 and 4 to null, so a seed of 1 yields 1, 2, 3, 4 and
        // stops. A null seed gives back the shared EmptySequence object itself.
        val next: (Any?) -> Any? = { (it as Int).let { n -> if (n < 4) n + 1 else null } }
        assertEquals(listOf(1, 2, 3, 4), toList(generateSequence(next, 1)))
        assertSame(EmptySequence, generateSequence(next, null))
        assertEquals(emptyList<Any?>(), toList(generateSequence(next, null)))
    }

    @Test
    fun mapNotNullDropsNullsAndFirstOrNull() {
        // Even n maps to n / 2 and odd n to null, so from 1..4 only 2 and 4 survive, as 1 and 2.
        val halfOfEven: (Any?) -> Any? = { (it as Int).let { n -> if (n % 2 == 0) n / 2 else null } }
        assertEquals(listOf(1, 2), toList(mapNotNull(sequenceOf(1, 2, 3, 4), halfOfEven)))
        assertEquals(1, firstOrNull(mapNotNull(sequenceOf(1, 2, 3, 4), halfOfEven)))
        // When every element maps to null, firstOrNull returns null rather than throwing.
        assertNull(firstOrNull(mapNotNull(sequenceOf(1, 3), halfOfEven)))
        assertEquals(listOf(5), toList(mapNotNull(sequenceOf(10), halfOfEven)))
    }

    @Test
    fun stringSequenceTransformsEachLine() {
        // The CRLF and the lone CR each end one line, so the lines are a, bb and ccc, and the
        // transform replaces each with its length.
        val seq = ConfigurableSequence("a\r\nbb\rccc", StringTransform { it.length })
        assertEquals(listOf(1, 2, 3), toList(seq))
    }

    @Test
    fun mappersAndAdapterFollowTheirKinds() {
        // Kind 0 maps null to true, kind 2 renders byte 10 as the two lowercase hex digits 0a,
        // kind 3 trims, and kind 4 gives false for an empty string.
        assertEquals(true, ResultMapper(0)(null))
        assertEquals("0a", ResultMapper(2)(10.toByte()))
        assertEquals("x", ResultMapper(3)(" x "))
        assertEquals(false, ResultMapper(4)(""))
        val list = ArrayList<Any?>()
        // Kind 2 prints a placeholder when handed the very collection it was built with, and the
        // collection's own toString for any other one.
        assertEquals("(this Collection)", CallbackAdapter(list, 2)(list))
        assertEquals("[]", CallbackAdapter(list, 2)(ArrayList<Any?>()))
    }
}
