// Stand-in for Flutter's NavigationChannel: a route pushed to Dart is a "pushRoute" call on the
// "flutter/navigation" channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;

public final class NavigationChannel {
    private final BinaryMessenger messenger;

    public NavigationChannel(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public void pushRoute(String route) {
        messenger.invokeMethod("flutter/navigation", "pushRoute", route, null);
    }
}
