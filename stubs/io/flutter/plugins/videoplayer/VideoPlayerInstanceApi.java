// Stand-in for the Flutter plugin class VideoPlayerInstanceApi (io.flutter.plugins.videoplayer): only the members this app calls.
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.BasicMessageChannel;

public interface VideoPlayerInstanceApi {
    Companion Companion = new Companion();

    final class Companion {
        public Object f() {
            return null;
        }

        /**
         * The empty body never calls reply.reply, so a sender waits forever in this stub, unlike
         * the plugin's generated message handlers, which always reply with a result or an error.
         */
        public void handleMessageForChannel0(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel1(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel2(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel3(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel4(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel5(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel6(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel7(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel8(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }

        public void handleMessageForChannel9(VideoPlayerInstanceApi api, Object message, BasicMessageChannel.Reply reply) {
        }
    }
}
