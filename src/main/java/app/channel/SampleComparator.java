/*
 * Raw Comparator whose kind fixes both the casts and the ordering; objects of the wrong type for
 * that kind throw ClassCastException.
 */
package app.channel;

import java.util.Comparator;

/** Orders by sample timecode, natural order or string order, depending on kind. */
public final class SampleComparator implements Comparator {
    public final int kind;

    public SampleComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (kind) {
            // Long.compare avoids the overflow that subtracting two timecodes could cause; equal
            // timecodes return 0, which TrackSampleComparator then breaks by track.
            case 0: return Long.compare(((MatroskaSample) left).timecodeMs, ((MatroskaSample) right).timecodeMs);
            // Kind 1 needs mutually Comparable items, for example 3 sorting before 7.
            case 1: return ((Comparable) left).compareTo((Comparable) right);
            default: return ((String) left).compareTo((String) right);
        }
    }
}
