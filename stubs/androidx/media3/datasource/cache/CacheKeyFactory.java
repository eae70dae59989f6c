// Stand-in for androidx.media3.datasource.cache.CacheKeyFactory: names the cache entry of a request.
package androidx.media3.datasource.cache;

import androidx.media3.datasource.DataSpec;

public interface CacheKeyFactory {
    String buildCacheKey(DataSpec dataSpec);
}
