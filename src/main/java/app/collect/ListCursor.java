/*
 * Steps forward through the array it is given, one item per next call, and throws once the array
 * runs out.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks an ImmutableList's items from a start index. */
public final class ListCursor implements Iterator<Object> {

    private final Object[] items;
    private int position;

    ListCursor(Object[] items, int position) {
        // An index equal to the length is accepted and gives a cursor with nothing left. With 3
        // items, index 3 passes and 4 throws.
        if (position < 0 || position > items.length) {
            throw new IndexOutOfBoundsException("index (" + position + ") must not be greater than size (" + items.length + ")");
        }
        this.items = items;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        return position < items.length;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return items[position++];
    }
}
