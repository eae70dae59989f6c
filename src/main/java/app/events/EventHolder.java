package app.events;

import io.flutter.plugin.common.EventChannel;

/** Holds the event sink of a Flutter event stream while it is listened to. */
public final class EventHolder {
    public EventChannel.EventSink sink;
}
