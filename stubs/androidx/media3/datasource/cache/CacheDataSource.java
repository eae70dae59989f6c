// Stand-in for androidx.media3.datasource.cache.CacheDataSource: reads a complete cache entry from its
// file, and anything not (yet) cached from the upstream source.
package androidx.media3.datasource.cache;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CacheDataSource implements DataSource {
    /** A cache file that cannot be read is skipped and the upstream read instead. */
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    final Cache cache;
    final DataSource upstream;
    final CacheKeyFactory cacheKeyFactory;
    private final int flags;
    private InputStream cacheStream;
    private boolean readingUpstream;

    CacheDataSource(Cache cache, DataSource upstream, CacheKeyFactory cacheKeyFactory, int flags) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheKeyFactory = cacheKeyFactory;
        this.flags = flags;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        File file = cache.getCachedFile(cacheKeyFactory.buildCacheKey(dataSpec));
        if (file != null) {
            try {
                cacheStream = new FileInputStream(file);
                // Returns the whole file's length and reads it from its start, ignoring
                // dataSpec.position and length, whereas media3 serves only the requested span.
                return file.length();
            } catch (IOException e) {
                if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) {
                    throw e;
                }
            }
        }
        // Bytes read from upstream are not written into the cache here, whereas media3 by default
        // writes them through a cache sink.
        readingUpstream = true;
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (readingUpstream) {
            return upstream.read(buffer, offset, length);
        }
        int read = cacheStream.read(buffer, offset, length);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (cacheStream != null) {
                cacheStream.close();
            }
            if (readingUpstream) {
                upstream.close();
            }
        } finally {
            cacheStream = null;
            readingUpstream = false;
        }
    }

    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstreamDataSourceFactory;
        /**
         * Ignores dataSpec.key, which media3's default key factory uses in preference to the URI.
         */
        private CacheKeyFactory cacheKeyFactory = dataSpec -> dataSpec.uri.toString();
        private int flags;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamDataSourceFactory) {
            this.upstreamDataSourceFactory = upstreamDataSourceFactory;
            return this;
        }

        public Factory setCacheKeyFactory(CacheKeyFactory cacheKeyFactory) {
            this.cacheKeyFactory = cacheKeyFactory;
            return this;
        }

        public Factory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(cache, upstreamDataSourceFactory.createDataSource(), cacheKeyFactory, flags);
        }
    }
}
