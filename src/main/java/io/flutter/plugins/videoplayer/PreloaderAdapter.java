/*
 * Serves four media3 and plugin callback interfaces from a single class, each method casting the
 * stored target to the type its callback needs and forwarding to a static helper. The caller must
 * pair the target with the interface it registers the adapter for; VideoPreloader, for example,
 * passes itself as the CacheWriter progress listener.
 */
package io.flutter.plugins.videoplayer;

import android.util.LongSparseArray;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import io.flutter.plugins.videoplayer.platformview.PlatformVideoViewFactory;

import java.util.List;

/**
 * Shared callback adapter; the type of the target depends on the interface being used.
 */
public final class PreloaderAdapter implements MediaCodecSelector, CacheKeyFactory,
        PlatformVideoViewFactory.VideoPlayerProvider, CacheWriter.ProgressListener {
    /**
     * Holds a String URL, ExoPlayerCreationOptions, a LongSparseArray of players or a
     * VideoPreloader, depending on use.
     */
    public final Object target;

    public PreloaderAdapter(Object target) {
        this.target = target;
    }

    @Override
    public String buildCacheKey(DataSpec dataSpec) {
        return VideoDiskCache.buildCacheKey((String) target, dataSpec);
    }

    @Override
    public List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        return ExoPlayerCreationOptions.selectDecoderInfos((ExoPlayerCreationOptions) target, mimeType,
                requiresSecureDecoder, requiresTunnelingDecoder);
    }

    @Override
    public VideoPlayer getVideoPlayer(Long playerId) {
        // Returns null when no player is stored under that id.
        return (VideoPlayer) ((LongSparseArray) target).get(playerId.longValue());
    }

    @Override
    public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
        VideoPreloader.onCacheProgress((VideoPreloader) target, requestLength, bytesCached, newBytesCached);
    }
}
