// Stand-in for Flutter's BinaryMessenger: the host side of the named channels, without Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps (or, with null, drops) the handler of a named method channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Keeps (or, with null, drops) the stream handler of a named event channel. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** Keeps (or, with null, drops) the handler of a named message channel. */
    void setMessageHandler(String channel, BasicMessageChannel.MessageHandler handler);

    /** A call the app makes to Dart. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);

    /** An event the app sends to Dart on an event channel. */
    void sendEvent(String channel, Object event);
}
