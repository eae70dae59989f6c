/*
 * Holds a fixed array of items that FutureCombiner walks through futureIterator, which starts a
 * ListCursor at index 0.
 */
package app.collect;

import java.util.Arrays;
import java.util.Iterator;

/** A list that cannot change once made. */
public final class ImmutableList extends FutureCollection {

    private final Object[] items;

    public ImmutableList(Object... items) {
        // The varargs array is cloned, so a caller that passed its own array cannot change the
        // list afterwards.
        this.items = items.clone();
    }

    public int size() {
        return items.length;
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    public ListCursor listIterator(int index) {
        return new ListCursor(items, index);
    }

    @Override
    public Iterator futureIterator() {
        return listIterator(0);
    }

    @Override
    public String toString() {
        return Arrays.toString(items);
    }
}
