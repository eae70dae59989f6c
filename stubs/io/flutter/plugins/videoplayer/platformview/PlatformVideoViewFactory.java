// Stand-in for the video_player plugin class PlatformVideoViewFactory (io.flutter.plugins.videoplayer.platformview): only the members this app uses.
package io.flutter.plugins.videoplayer.platformview;

import io.flutter.plugins.videoplayer.VideoPlayer;

public class PlatformVideoViewFactory {
    public interface VideoPlayerProvider {
        VideoPlayer getVideoPlayer(Long playerId);
    }
}
