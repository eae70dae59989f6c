package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Downloads the segments of an HLS stream into the disk cache, one after another, starting from
 * the segment at the last seek position and then filling the ones before it.
 */
public final class SmartSegmentDownloader {
    private static final String TAG = "SmartSegmentDownloader";

    private final String playlistUrl;
    private final Cache cache;
    private final CacheDataSource.Factory dataSourceFactory;
    private final HlsPlaybackIndex index;
    private volatile long targetPositionMs = 0;
    private volatile boolean cancelled = false;
    private volatile CacheWriter currentWriter;

    public SmartSegmentDownloader(Context context, String playlistUrl, Map<String, String> httpHeaders,
            String userAgent) {
        Context appContext = context.getApplicationContext();
        this.playlistUrl = playlistUrl;
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(httpHeaders);
        this.cache = VideoDiskCache.getInstance(appContext);
        this.dataSourceFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(appContext, httpFactory))
                .setCacheKeyFactory(VideoDiskCache.createKeyFactory(playlistUrl))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        this.index = new HlsPlaybackIndex(dataSourceFactory, playlistUrl);
    }

    /** Starts the worker thread; does nothing once cancelled. */
    public void start() {
        if (cancelled) {
            return;
        }
        new Thread(new DispatchRunnable(this, 2), TAG).start();
    }

    /** The worker: loads the playlist, then caches segments until all are cached, one fails, or cancel. */
    public static void runTask(SmartSegmentDownloader downloader) {
        downloader.downloadSegments();
    }

    public void seekTo(long positionMs) {
        targetPositionMs = positionMs;
    }

    public void cancel() {
        cancelled = true;
        CacheWriter writer = currentWriter;
        if (writer != null) {
            writer.cancel();
        }
    }

    /** Cached play time from the position on, up to the first segment that is not cached. */
    public long getContinuousCachedDurationMs(long positionMs) {
        List<HlsPlaybackIndex.Segment> segments = index.segments;
        int i = index.indexAt(positionMs);
        if (i < 0) {
            return 0;
        }
        long cachedMs = 0;
        for (; i < segments.size() && isCached(segments.get(i)); i++) {
            HlsPlaybackIndex.Segment segment = segments.get(i);
            cachedMs += segment.startMs + segment.durationMs - Math.max(segment.startMs, positionMs);
        }
        return cachedMs;
    }

    private void downloadSegments() {
        HlsPlaybackIndex.runTask(index);
        if (index.loadError != null) {
            if (!cancelled) {
                Log.w(TAG, "Playlist not loaded: " + index.loadError.getMessage());
            }
            return;
        }
        HlsPlaybackIndex.Segment segment;
        while (!cancelled && (segment = nextSegmentToCache()) != null) {
            CacheWriter writer = new CacheWriter(
                    dataSourceFactory.createDataSource(), new DataSpec(Uri.parse(segment.url)), null, null);
            currentWriter = writer;
            // cancel() may have run before the writer was published.
            if (cancelled) {
                return;
            }
            try {
                writer.cache();
            } catch (IOException e) {
                if (!cancelled) {
                    Log.w(TAG, "Segment download stopped: " + e.getMessage());
                }
                return;
            } finally {
                currentWriter = null;
            }
        }
    }

    /** The first uncached segment from the seek target on, else the first uncached one before it. */
    private HlsPlaybackIndex.Segment nextSegmentToCache() {
        List<HlsPlaybackIndex.Segment> segments = index.segments;
        int from = Math.max(index.indexAt(targetPositionMs), 0);
        for (int n = 0; n < segments.size(); n++) {
            HlsPlaybackIndex.Segment segment = segments.get((from + n) % segments.size());
            if (!isCached(segment)) {
                return segment;
            }
        }
        return null;
    }

    private boolean isCached(HlsPlaybackIndex.Segment segment) {
        String key = VideoDiskCache.buildCacheKey(playlistUrl, new DataSpec(Uri.parse(segment.url)));
        return cache.getCachedFile(key) != null;
    }
}
