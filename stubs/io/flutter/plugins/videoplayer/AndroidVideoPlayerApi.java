// Stand-in for the Flutter plugin class AndroidVideoPlayerApi (io.flutter.plugins.videoplayer): only the members this app calls.
package io.flutter.plugins.videoplayer;

public interface AndroidVideoPlayerApi {
    Companion Companion = new Companion();

    final class Companion {
        public Object g() {
            return null;
        }
    }
}
