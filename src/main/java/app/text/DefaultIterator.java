package app.text;

import java.util.Iterator;

import app.sequence.ConfigurableSequence;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Iterator of a string-backed ConfigurableSequence: the input's lines, split as LineIterator
 * splits them, each passed through the StringTransform.
 */
public final class DefaultIterator implements Iterator, KMappedMarker {
    public final LineIterator lines;
    public final StringTransform transform;

    public DefaultIterator(ConfigurableSequence source) {
        this.lines = new LineIterator((String) source.getInput());
        this.transform = (StringTransform) source.getTransformer();
    }

    @Override
    public boolean hasNext() {
        return lines.hasNext();
    }

    @Override
    public Object next() {
        return transform.invoke((String) lines.next());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
