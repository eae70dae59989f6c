/*
 * Two-key sort: the wrapped SampleComparator decides first, and track number decides only on a
 * tie.
 */
package app.channel;

import java.util.Comparator;

/** Orders by the given comparator, then by track number. */
public final class TrackSampleComparator implements Comparator {
    public final SampleComparator sampleOrder;

    public TrackSampleComparator(SampleComparator sampleOrder) {
        this.sampleOrder = sampleOrder;
    }

    @Override
    public final int compare(Object left, Object right) {
        int order = sampleOrder.compare(left, right);
        if (order != 0) return order;
        // Both arguments are cast to MatroskaSample, so this pairs with kind 0; e.g. two samples
        // at 40 ms on tracks 2 and 1 sort track 1 first.
        return Integer.compare(((MatroskaSample) left).trackNumber, ((MatroskaSample) right).trackNumber);
    }
}
