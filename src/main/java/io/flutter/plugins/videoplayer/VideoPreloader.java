package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * VideoPreloader - preloads a video into the disk cache on a background thread.
 *
 * - HLS streams: handled by a SmartSegmentDownloader
 * - Adaptive streams with a MediaItem: handled by a PlaybackSessionDiskWriter
 * - Progressive files: written to the cache with a CacheWriter
 */
@UnstableApi
public final class VideoPreloader {
    private static final String TAG = "VideoPreloader";
    private static final long START_DELAY_MS = 0;

    /** Context for accessing cache */
    @NonNull
    private final Context appContext;
    /** Declared HTTP headers for the video URL (may be empty). */
    @NonNull
    private final Map<String, String> httpHeaders;

    /** The full URI of the video or stream to preload. */
    @NonNull
    private final String assetUrl;

    /** User agent used by downloader/ExoPlayer DataSource when fetching segments/resources. */
    @Nullable
    private final String userAgent;

    /** True if this preloader should handle an HLS stream. */
    private final boolean isHlsStream;

    /** True for non-HLS streams that are preloaded through a MediaItem. */
    private final boolean isAdaptiveStream;

    /** Set once the preload has been cancelled. */
    private volatile boolean cancelled = false;

    /** Internal HLS downloader instance (null when not preloading HLS). */
    @Nullable
    private final SmartSegmentDownloader hlsDownloader;

    /** Disk writer for adaptive streams (null for HLS and progressive preloading). */
    @Nullable
    private final PlaybackSessionDiskWriter adaptiveDiskWriter;

    /** Progressive CacheWriter for MP4 or raw byte-range caching. */
    @Nullable
    private volatile CacheWriter progressiveCacheWriter;

    /** The requested length from the CacheWriter for progressive preloading. */
    private volatile long progressiveRequestLength = C.LENGTH_UNSET;

    /** The bytes cached from the CacheWriter for progressive preloading. */
    private volatile long progressiveBytesCached = 0;

    /** Cached duration in milliseconds, set when duration becomes known. */
    private volatile long cachedDurationMs = -1;

    /** Lock object for synchronizing global preloader instance tracking. */
    private static final Object ACTIVE_LOCK = new Object();

    /** Static reference tracking the single active background preloader instance. */
    private static volatile VideoPreloader activePreloader;

    /**
     * Detects HLS from the URL text and passes no MediaItem, so every non-HLS URL built this way
     * takes the progressive path.
     */
    public VideoPreloader(
            @NonNull Context context,
            @NonNull String assetUrl,
            @Nullable Map<String, String> httpHeaders,
            @Nullable String userAgent) {
        this(context, assetUrl, httpHeaders, userAgent, isHlsUrl(assetUrl), null);
    }

    public VideoPreloader(
            @NonNull Context context,
            @NonNull String assetUrl,
            @Nullable Map<String, String> httpHeaders,
            @Nullable String userAgent,
            boolean isHlsStream) {
        this(context, assetUrl, httpHeaders, userAgent, isHlsStream, null);
    }

    /**
     * HLS takes precedence: a MediaItem selects the adaptive path only when isHlsStream is false.
     * Headers are copied into a new map, so later changes to the caller's map do not reach the
     * downloaders.
     */
    public VideoPreloader(
            @NonNull Context context,
            @NonNull String assetUrl,
            @Nullable Map<String, String> httpHeaders,
            @Nullable String userAgent,
            boolean isHlsStream,
            @Nullable MediaItem mediaItem) {
        // Keeping the application context stops the preloader from holding an Activity alive for
        // as long as the background thread runs.
        this.appContext = context.getApplicationContext();
        this.assetUrl = assetUrl;
        this.isHlsStream = isHlsStream;
        this.isAdaptiveStream = !isHlsStream && mediaItem != null;
        this.userAgent = userAgent;
        this.httpHeaders = httpHeaders == null ? new java.util.HashMap<>() : new java.util.HashMap<>(httpHeaders);
        this.hlsDownloader = isHlsStream
                ? new SmartSegmentDownloader(context, assetUrl, this.httpHeaders, userAgent) : null;
        this.adaptiveDiskWriter = isAdaptiveStream
                ? new PlaybackSessionDiskWriter(
                        appContext,
                        assetUrl,
                        mediaItem,
                        new DefaultDataSource.Factory(appContext, buildHttpDataSourceFactory()),
                        false)
                : null;
    }

    /** Runs the background preload work of the given preloader. */
    public static void runStart(VideoPreloader preloader) {
        preloader.startLoading();
    }

    /** Forwards progressive CacheWriter progress to the given preloader. */
    public static void onCacheProgress(VideoPreloader preloader, long requestLength, long bytesCached,
            long newBytesCached) {
        preloader.applyProgress(requestLength, bytesCached, newBytesCached);
    }

    /**
     * The adaptive writer and the progressive CacheWriter both use this factory, so they fetch
     * with the same user agent, redirect rule and headers. An empty header map leaves the
     * factory's default request properties unchanged.
     */
    @NonNull
    private DataSource.Factory buildHttpDataSourceFactory() {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        if (userAgent != null) {
            factory.setUserAgent(userAgent);
        }
        factory.setAllowCrossProtocolRedirects(true);
        if (!httpHeaders.isEmpty()) {
            factory.setDefaultRequestProperties(httpHeaders);
        }
        return factory;
    }

    /**
     * Cancels the currently active background preloader, if any.
     */
    public static void cancelActive() {
        synchronized (ACTIVE_LOCK) {
            if (activePreloader != null) {
                activePreloader.cancel();
            }
        }
    }

    private static boolean isHlsUrl(@NonNull String assetUrl) {
        String normalized = assetUrl.toLowerCase();
        int queryIndex = normalized.indexOf('?');
        if (queryIndex > 0) {
            normalized = normalized.substring(0, queryIndex);
        }
        return normalized.endsWith(".m3u8") || normalized.contains(".m3u8");
    }

    /**
     * Runs on the worker thread. On the progressive path it blocks until caching finishes, fails
     * or is cancelled. If cancel() ran before the thread started, nothing is fetched.
     */
    private void startLoading() {
        if (cancelled) {
            return;
        }

        if (isHlsStream) {
            if (hlsDownloader != null) {
                hlsDownloader.start();
            }
            return;
        }

        if (adaptiveDiskWriter != null) {
            adaptiveDiskWriter.start();
            return;
        }

        startProgressivePreload();
    }

    /**
     * Receives progress from a progressive CacheWriter.
     */
    private void applyProgress(long requestLength, long bytesCached, long newBytesCached) {
        if (cancelled) {
            return;
        }
        if (requestLength > 0) {
            progressiveRequestLength = requestLength;
        }
        if (bytesCached > progressiveBytesCached) {
            progressiveBytesCached = bytesCached;
        }
    }

    /**
     * Writes through the shared disk cache using the URL-based key factory, so a later player
     * reading the same URL finds these bytes. FLAG_IGNORE_CACHE_ON_ERROR makes a cache error fall
     * back to the upstream source.
     */
    private void startProgressivePreload() {
        CacheWriter cacheWriter = null;
        try {
            DataSource.Factory httpFactory = buildHttpDataSourceFactory();
            DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(appContext, httpFactory);
            CacheDataSource dataSource = new CacheDataSource.Factory()
                    .setCache(VideoDiskCache.getInstance(appContext))
                    .setUpstreamDataSourceFactory(upstreamFactory)
                    .setCacheKeyFactory(VideoDiskCache.createKeyFactory(assetUrl))
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                    .createDataSource();

            cacheWriter = new CacheWriter(
                    dataSource,
                    new DataSpec(Uri.parse(assetUrl)),
                    null,
                    new PreloaderAdapter(this));
            // The writer is published before cache() blocks, so cancel() on another thread can
            // reach it and stop it; a cancel() that came before the writer was published is seen
            // here.
            progressiveCacheWriter = cacheWriter;
            if (cancelled) {
                return;
            }
            cacheWriter.cache();
        } catch (Exception ex) {
            // Cancelling makes cache() throw, so the warning is logged only when the stop was not
            // requested.
            if (!cancelled) {
                Log.w(TAG, "Progressive preload stopped: " + ex.getMessage());
            }
        } finally {
            // The field is cleared only while it still refers to this run's writer.
            if (progressiveCacheWriter == cacheWriter) {
                progressiveCacheWriter = null;
            }
        }
    }

    /**
     * Cancels the background preload operation and cleans up resources.
     */
    public void cancel() {
        // Repeated calls are no-ops. The flag is set before anything else, so startLoading,
        // applyProgress and seekTo already see the preload as stopped while cleanup runs.
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (isHlsStream) {
            if (hlsDownloader != null) {
                hlsDownloader.cancel();
            }
        } else {
            if (adaptiveDiskWriter != null) {
                adaptiveDiskWriter.release(false);
            } else {
                final CacheWriter writer = progressiveCacheWriter;
                if (writer != null) {
                    writer.cancel();
                }
            }
        }
        // The global slot is cleared only if it still holds this instance, so cancelling an older
        // preloader never unregisters a newer one.
        synchronized (ACTIVE_LOCK) {
            if (activePreloader == this) {
                activePreloader = null;
            }
        }
    }

    /**
     * Clears the on-disk cache files written by this preloader.
     */
    public void cleanup() {
        // Adaptive content is released through its writer with deletion. HLS and progressive
        // entries are removed by URL-based key. Failures are logged, not thrown.
        try {
            if (adaptiveDiskWriter != null) {
                adaptiveDiskWriter.release(true);
                return;
            }
            VideoDiskCache.removeCacheByUrl(VideoDiskCache.getInstance(appContext), assetUrl);
            Log.d(TAG, "Cleared disk cache for: " + assetUrl);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to clear disk cache: " + ex.getMessage());
        }
    }

    /**
     * Estimates the current buffered position based on the downloaded data.
     */
    public long estimateBufferedPositionMs(long durationMs, long currentPositionMs) {
        // Remembers the last positive duration so that calls passing 0 or a negative value still
        // get an estimate. Returns -1 whenever no estimate is possible.
        if (durationMs > 0) {
            cachedDurationMs = durationMs;
        }
        final long effectiveDurationMs = durationMs > 0 ? durationMs : cachedDurationMs;
        if (effectiveDurationMs <= 0) {
            return -1;
        }
        if (isHlsStream) {
            // HLS: continuous cached duration from the current position
            if (hlsDownloader == null) {
                return -1;
            }
            long continuousBufferMs = hlsDownloader.getContinuousCachedDurationMs(currentPositionMs);
            if (continuousBufferMs <= 0) {
                return -1;
            }
            // For example, position 10 000 ms plus 25 000 ms of contiguous cache gives 35 000 ms,
            // capped at the duration.
            long estimatedMs = currentPositionMs + continuousBufferMs;
            return Math.min(estimatedMs, effectiveDurationMs);
        }
        if (adaptiveDiskWriter != null) {
            return adaptiveDiskWriter.estimateBufferedPositionMs(effectiveDurationMs, currentPositionMs);
        }
        // Progressive MP4: Use actual bytes cached vs requested length
        long totalBytes = progressiveRequestLength;
        long downloadedBytes = progressiveBytesCached;
        if (totalBytes <= 0 || downloadedBytes <= 0) {
            return -1;
        }
        // Assumes bytes are spread evenly over time. For example, 3 000 000 of 12 000 000 bytes
        // with a 60 000 ms duration gives 15 000 ms. Multiplying before dividing keeps precision
        // in integer math.
        long estimatedMs = (downloadedBytes * effectiveDurationMs) / totalBytes;
        if (estimatedMs <= 0) {
            return -1;
        }
        return Math.min(estimatedMs, effectiveDurationMs);
    }

    /**
     * Returns the downloaded fraction of the video; not tracked, always 0.
     */
    public float getPercentDownloaded() {
        return 0.0f;
    }

    /**
     * Prioritizes downloading segments near the given position (for scrub prefetching).
     */
    public void seekTo(long timeMs) {
        if (cancelled) {
            return;
        }
        // Only the HLS and adaptive paths can reposition; a progressive preload ignores seeks.
        if (isHlsStream) {
            if (hlsDownloader != null) {
                hlsDownloader.seekTo(timeMs);
            }
        } else if (adaptiveDiskWriter != null) {
            adaptiveDiskWriter.seekTo(timeMs);
        }
    }

    /**
     * Only one preloader stays active. Under ACTIVE_LOCK, the previous one is cancelled before
     * this one is registered. cancel() takes the same lock again, which Java monitors allow.
     */
    public void start() {
        synchronized (ACTIVE_LOCK) {
            // Cancel previous preloader if it's still active
            if (activePreloader != null && activePreloader != this) {
                activePreloader.cancel();
            }
            activePreloader = this;
        }

        // Index 4 routes through DispatchRunnable's default branch to runStart.
        new Thread(new DispatchRunnable(this, 4), isHlsStream ? "PreloaderHls" : "PreloaderProgressive")
                .start();
    }
}
