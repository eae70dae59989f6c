// Stand-in for androidx.media3.datasource.cache.CacheWriter: copies a resource from the upstream of a
// CacheDataSource into the file of its cache key, reporting progress, until done or cancelled.
package androidx.media3.datasource.cache;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class CacheWriter {
    public interface ProgressListener {
        /** requestLength is C.LENGTH_UNSET while the length is not known. */
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private static final int DEFAULT_BUFFER_SIZE = 128 * 1024;

    private final CacheDataSource dataSource;
    private final DataSpec dataSpec;
    private final byte[] buffer;
    private final ProgressListener progressListener;
    private volatile boolean cancelled;

    public CacheWriter(CacheDataSource dataSource, DataSpec dataSpec, byte[] temporaryBuffer,
            ProgressListener progressListener) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.buffer = temporaryBuffer != null ? temporaryBuffer : new byte[DEFAULT_BUFFER_SIZE];
        this.progressListener = progressListener;
    }

    /**
     * Blocks until the resource is cached. An entry already complete is only reported. Throws
     * InterruptedIOException once cancel() was called; the entry then stays incomplete.
     */
    public void cache() throws IOException {
        String key = dataSource.cacheKeyFactory.buildCacheKey(dataSpec);
        Cache cache = dataSource.cache;
        File cached = cache.getCachedFile(key);
        if (cached != null) {
            report(cached.length(), cached.length(), 0);
            return;
        }
        throwIfCancelled();
        try {
            long length = dataSource.upstream.open(dataSpec);
            long written = 0;
            // The entry's file is started afresh, so a write that was cancelled or failed is
            // redone from byte zero, whereas media3 keeps the spans already cached and fetches
            // only the missing ones.
            try (OutputStream out = new FileOutputStream(cache.startFile(key))) {
                while (true) {
                    throwIfCancelled();
                    int read = dataSource.upstream.read(buffer, 0, buffer.length);
                    throwIfCancelled();
                    if (read == C.RESULT_END_OF_INPUT) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    written += read;
                    report(length, written, read);
                }
            }
            if (length != C.LENGTH_UNSET && written != length) {
                throw new IOException("Ended after " + written + " of " + length + " bytes");
            }
            cache.commitFile(key, written);
        } finally {
            dataSource.upstream.close();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    private void throwIfCancelled() throws InterruptedIOException {
        if (cancelled) {
            throw new InterruptedIOException("Cache write cancelled");
        }
    }

    private void report(long requestLength, long bytesCached, long newBytesCached) {
        if (progressListener != null) {
            progressListener.onProgress(requestLength, bytesCached, newBytesCached);
        }
    }
}
