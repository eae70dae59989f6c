/*
 * Wraps a media3 CacheWriter that copies one DataSpec into the cache. Its progress callbacks
 * record the latest requestLength and bytesCached in volatile fields for other threads to read.
 * runTask blocks its calling thread, and cancel may come from another thread before or during the
 * run.
 */
package io.flutter.plugins.videoplayer;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import java.io.IOException;

/**
 * One download run of a PlaybackSessionDiskWriter: copies the stream into the disk cache and keeps
 * the byte counts for the buffered-position estimate.
 */
public final class CustomDashDownloadSession implements CacheWriter.ProgressListener {
    private static final String TAG = "CustomDashDownload";

    private final CacheDataSource dataSource;
    private final DataSpec dataSpec;
    private final boolean logProgress;
    private volatile boolean cancelled = false;
    private volatile CacheWriter writer;
    /**
     * Stays C.LENGTH_UNSET until the first progress callback reports the length.
     */
    volatile long requestLength = C.LENGTH_UNSET;
    volatile long bytesCached = 0;

    CustomDashDownloadSession(CacheDataSource dataSource, DataSpec dataSpec, boolean logProgress) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.logProgress = logProgress;
    }

    /** Runs the download on the calling thread until it ends, fails or is cancelled. */
    public static void runTask(CustomDashDownloadSession session) {
        CacheWriter cacheWriter = new CacheWriter(session.dataSource, session.dataSpec, null, session);
        // The writer is published before the cancelled check. A cancel that races with startup
        // therefore either finds this writer and cancels it, or has already set the flag that
        // stops the run here.
        session.writer = cacheWriter;
        if (session.cancelled) {
            return;
        }
        try {
            cacheWriter.cache();
        } catch (IOException e) {
            // Cancelling makes cache() end by throwing, so only stops that happen without a cancel
            // are logged.
            if (!session.cancelled) {
                Log.w(TAG, "Download stopped: " + e.getMessage());
            }
        }
    }

    void cancel() {
        cancelled = true;
        CacheWriter cacheWriter = writer;
        if (cacheWriter != null) {
            cacheWriter.cancel();
        }
    }

    @Override
    public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
        this.requestLength = requestLength;
        this.bytesCached = bytesCached;
        if (logProgress) {
            Log.d(TAG, "Cached " + bytesCached + " of " + requestLength + " bytes");
        }
    }
}
