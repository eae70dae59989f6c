// Stand-in for the media3 class androidx.media3.exoplayer.source.preload.BasePreloadManager: only the members this app calls.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

import t1.m;

public class BasePreloadManager {
    public static void i(BasePreloadManager manager, MediaItem mediaItem, m value, PreloadException exception) {
    }

    public static void j(BasePreloadManager manager, MediaSource mediaSource, m value, PreloadException exception) {
    }
}
