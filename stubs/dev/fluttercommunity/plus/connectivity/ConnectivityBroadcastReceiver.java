// Stand-in for the connectivity_plus class ConnectivityBroadcastReceiver: only the members this app uses.
package dev.fluttercommunity.plus.connectivity;

import io.flutter.plugin.common.EventChannel;

public class ConnectivityBroadcastReceiver {
    public Connectivity b;
    public EventChannel.EventSink c;
}
