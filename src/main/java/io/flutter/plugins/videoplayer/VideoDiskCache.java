package io.flutter.plugins.videoplayer;

import android.content.Context;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/**
 * The process-wide disk cache that the preloaders write and the players read.
 *
 * Keys come from URLs alone: a resource fetched from the asset URL itself is stored under that URL,
 * and any other resource of the asset (an HLS playlist variant or segment) under
 * "assetUrl#resourceUrl", so every entry of an asset can be found and removed by its URL.
 */
public final class VideoDiskCache {
    private static final String CACHE_DIR_NAME = "video_disk_cache";
    private static final String RESOURCE_SEPARATOR = "#";

    private static Cache instance;

    private VideoDiskCache() {}

    public static synchronized Cache getInstance(Context context) {
        if (instance == null) {
            File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
            instance = new SimpleCache(dir);
        }
        return instance;
    }

    /** A CacheKeyFactory that keys every request of the given asset by URL. */
    public static PreloaderAdapter createKeyFactory(String url) {
        return new PreloaderAdapter(url);
    }

    public static String buildCacheKey(String url, DataSpec dataSpec) {
        String resourceUrl = dataSpec.uri.toString();
        if (resourceUrl.equals(url)) {
            return url;
        }
        return url + RESOURCE_SEPARATOR + resourceUrl;
    }

    /** Removes the asset's own entry and the entries of its other resources. */
    public static void removeCacheByUrl(Cache cache, String url) {
        for (String key : cache.getKeys()) {
            if (key.equals(url) || key.startsWith(url + RESOURCE_SEPARATOR)) {
                cache.removeResource(key);
            }
        }
    }

    public static void clearAll(Context context) {
        Cache cache = getInstance(context);
        for (String key : cache.getKeys()) {
            cache.removeResource(key);
        }
    }
}
