// Stand-in for the video_player plugin class VideoPlayerPlugin (io.flutter.plugins.videoplayer): only the members this app uses.
package io.flutter.plugins.videoplayer;

public class VideoPlayerPlugin {
    public interface KeyForAssetFn {
        String get(String asset);
    }

    public interface KeyForAssetAndPackageName {
        String get(String asset, String packageName);
    }
}
