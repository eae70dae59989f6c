/*
 * Checks that LineIterator splits text at CRLF, a lone CR and LF, and yields an empty last line
 * after a final terminator and one empty line for empty text. It must also keep the Iterator
 * contract for hasNext and next.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class LineIteratorTest {
    private static List<Object> lines(String text) {
        List<Object> out = new ArrayList<>();
        new LineIterator(text).forEachRemaining(out::add);
        return out;
    }

    @Test
    public void splitsAtEachTerminator() {
        // A CRLF counts as one terminator but two CRs count as two, hence the empty line between b
        // and c; the final LF leaves an empty last line.
        assertEquals(Arrays.asList("a", "b", "", "c", ""), lines("a\r\nb\r\rc\n"));
        assertEquals(Arrays.asList("a", "b", "c"), lines("a\rb\nc"));
        assertEquals(Collections.singletonList(""), lines(""));
    }

    @Test
    public void hasNextIsCachedUntilNextAndEndThrows() {
        LineIterator it = new LineIterator("x\ny");
        // A repeated hasNext must not use up a line, so next still returns x.
        assertTrue(it.hasNext());
        assertTrue(it.hasNext());
        assertEquals("x", it.next());
        assertEquals("y", it.next());
        assertFalse(it.hasNext());
        try {
            // Past the last line next throws NoSuchElementException rather than returning null.
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }
}
