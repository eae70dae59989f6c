/*
 * Value holder for one cluster: its timecode in milliseconds plus the list of MatroskaSample it
 * contains, with equality and hashing over both fields.
 */
package app.channel;

import java.util.ArrayList;

/** One Matroska cluster: its timecode and its samples. */
public final class MatroskaCluster {
    public final long timecodeMs;
    public final ArrayList<MatroskaSample> samples;

    public MatroskaCluster(long timecodeMs, ArrayList<MatroskaSample> samples) {
        this.timecodeMs = timecodeMs;
        this.samples = samples;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MatroskaCluster)) {
            return false;
        }
        MatroskaCluster other = (MatroskaCluster) o;
        // ArrayList.equals compares samples element by element and in order, so the same samples
        // in another order are not equal.
        return timecodeMs == other.timecodeMs && samples.equals(other.samples);
    }

    @Override
    public final int hashCode() {
        // Example: timecodeMs 2 and an empty list give 1 + 2 * 31 = 63; the list is mutable, so
        // changing it after the cluster is used as a map key changes its hash.
        return samples.hashCode() + Long.hashCode(timecodeMs) * 31;
    }

    @Override
    public final String toString() {
        return "MatroskaCluster(timecodeMs=" + timecodeMs + ", samples=" + samples + ")";
    }
}
