/*
 * Value record that locates one Matroska sample's bytes in a file by offset and size, together
 * with its track number, timing in milliseconds and keyframe flag. equals, hashCode and toString
 * all cover the same seven fields, so two samples are equal only when every field matches, and
 * equal samples always share a hash.
 */
package app.channel;

import java.io.File;

/** One sample of a Matroska track, located by file, offset and size. */
public final class MatroskaSample {
    public final int trackNumber;
    public final File file;
    /**
     * offset is a long so positions past 2 GB fit, while size is an int, capping one sample at
     * Integer.MAX_VALUE bytes.
     */
    public final long offset;
    public final int size;
    public final long timecodeMs;
    public final long durationMs;
    public final boolean keyframe;

    public MatroskaSample(int trackNumber, File file, long offset, int size, long timecodeMs, long durationMs,
            boolean keyframe) {
        this.trackNumber = trackNumber;
        this.file = file;
        this.offset = offset;
        this.size = size;
        this.timecodeMs = timecodeMs;
        this.durationMs = durationMs;
        this.keyframe = keyframe;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MatroskaSample)) {
            return false;
        }
        MatroskaSample other = (MatroskaSample) o;
        // File.equals compares abstract paths, not file contents, so two File objects naming the
        // same path match.
        return trackNumber == other.trackNumber && file.equals(other.file) && offset == other.offset
                && size == other.size && timecodeMs == other.timecodeMs && durationMs == other.durationMs
                && keyframe == other.keyframe;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is added to the running result, which is then multiplied by 31;
        // keyframe is added last with no multiply. Example: track 1 starts the result at 31, and
        // int overflow later simply wraps.
        int result = Integer.hashCode(trackNumber) * 31;
        result = (file.hashCode() + result) * 31;
        result = (Long.hashCode(offset) + result) * 31;
        result = (Integer.hashCode(size) + result) * 31;
        result = (Long.hashCode(timecodeMs) + result) * 31;
        result = (Long.hashCode(durationMs) + result) * 31;
        return Boolean.hashCode(keyframe) + result;
    }

    @Override
    public final String toString() {
        return "MatroskaSample(trackNumber=" + trackNumber + ", file=" + file + ", offset=" + offset + ", size=" + size
                + ", timecodeMs=" + timecodeMs + ", durationMs=" + durationMs + ", keyframe=" + keyframe + ")";
    }
}
