// Stand-in for Flutter's BasicMessageChannel: only the handler types the app implements.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply {
        void reply(Object reply);
    }

    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }
}
