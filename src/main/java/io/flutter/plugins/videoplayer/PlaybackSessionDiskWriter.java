package io.flutter.plugins.videoplayer;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;

/**
 * Writes the stream of a MediaItem, read through the given upstream factory, into the disk cache
 * under the asset URL's keys, on a worker thread of its own.
 */
public final class PlaybackSessionDiskWriter {
    private final Context appContext;
    private final String url;
    private final MediaItem mediaItem;
    private final DataSource.Factory upstreamFactory;
    private final boolean logProgress;
    private CustomDashDownloadSession session;
    private boolean released = false;

    public PlaybackSessionDiskWriter(Context context, String url, MediaItem mediaItem,
            DataSource.Factory upstreamFactory, boolean logProgress) {
        this.appContext = context.getApplicationContext();
        this.url = url;
        this.mediaItem = mediaItem;
        this.upstreamFactory = upstreamFactory;
        this.logProgress = logProgress;
    }

    /** Starts the download once; does nothing after release. */
    public synchronized void start() {
        if (released || session != null) {
            return;
        }
        CacheDataSource dataSource = new CacheDataSource.Factory()
                .setCache(VideoDiskCache.getInstance(appContext))
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheKeyFactory(VideoDiskCache.createKeyFactory(url))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .createDataSource();
        session = new CustomDashDownloadSession(
                dataSource, new DataSpec(mediaItem.localConfiguration.uri), logProgress);
        new Thread(new DispatchRunnable(session, 0), "PlaybackSessionDiskWriter").start();
    }

    /** The stream is written from its start in one piece, so a seek leaves the download as it is. */
    public void seekTo(long timeMs) {
    }

    /** Stops the download; with deleteFiles the asset's cache entries are removed too. */
    public synchronized void release(boolean deleteFiles) {
        released = true;
        if (session != null) {
            session.cancel();
        }
        if (deleteFiles) {
            VideoDiskCache.removeCacheByUrl(VideoDiskCache.getInstance(appContext), url);
        }
    }

    /** The cached share of the bytes as a share of the duration, or -1 while it is not known. */
    public synchronized long estimateBufferedPositionMs(long durationMs, long currentPositionMs) {
        if (session == null || session.requestLength <= 0 || session.bytesCached <= 0) {
            return -1;
        }
        long estimatedMs = session.bytesCached * durationMs / session.requestLength;
        return estimatedMs <= 0 ? -1 : Math.min(estimatedMs, durationMs);
    }
}
