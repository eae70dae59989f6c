package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * A resumable line splitter over a string that treats \n, \r\n and \r as line
 * terminators. It keeps the bounds of the next line until next() consumes it.
 */
public final class LineIterator implements Iterator, KMappedMarker {
    public final String text;
    // 0: next line not computed yet, 1: next line ready, 2: no more lines
    public int state;
    public int position;
    // Length of the terminator after the current line, or -1 after the last line
    public int nextStep;
    public int lineEnd;

    public LineIterator(String text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        // Once a line is found, later calls return the cached answer without scanning again until
        // next() consumes it.
        int stateValue = this.state;
        if (stateValue != 0) {
            return stateValue == 1;
        }
        // A step of -1 means the last line had no terminator, so nothing is left. Because the step
        // starts at 0, empty text still yields one empty line.
        if (this.nextStep < 0) {
            this.state = 2;
            return false;
        }
        String sequence = this.text;
        int startIndex = this.position;
        int length = sequence.length();
        int bound = length;
        int delimLen = -1;
        int cursor = startIndex;
        boolean found = false;
        while (true) {
            if (cursor >= length) {
                break;
            }
            char current = sequence.charAt(cursor);
            if (current != '\n' && current != '\r') {
                cursor++;
                continue;
            }
            int candidate = 1;
            // A \r directly followed by \n is one two-character terminator. A lone \r or \n counts
            // as one.
            if (current == '\r') {
                int afterIndex = cursor + 1;
                if (afterIndex < sequence.length()) {
                    char afterChar = sequence.charAt(afterIndex);
                    if (afterChar == '\n') {
                        candidate = 2;
                    }
                }
            }
            bound = cursor;
            delimLen = candidate;
            found = true;
            break;
        }
        int stepValue;
        if (!found) {
            bound = length;
            stepValue = -1;
        } else {
            stepValue = delimLen;
        }
        this.state = 1;
        this.nextStep = stepValue;
        this.lineEnd = bound;
        return true;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        int end = this.lineEnd;
        int begin = this.position;
        String sequence = this.text;
        // This skips past the terminator. For "a\r\nb", "a" ends at 1 with step 2, so the next
        // line starts at 3. Text ending in "\n" therefore yields a final empty line.
        this.position = end + this.nextStep;
        return sequence.subSequence(begin, end).toString();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
