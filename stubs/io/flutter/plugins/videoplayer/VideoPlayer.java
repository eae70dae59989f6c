// Stand-in for the video_player plugin class VideoPlayer (io.flutter.plugins.videoplayer): only the members this app calls.
package io.flutter.plugins.videoplayer;

public class VideoPlayer {
    public static void runTask(VideoPlayer player) {
    }
}
