// Stand-in for Flutter's DartExecutor. No Dart runs here: the messenger keeps each named channel's
// handler, so a caller playing the Dart side can send method calls and listen to event channels,
// and it records every call and event that the app sends to Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
    /** What the app sent to Dart: a method call (kind "call") or an event (kind "event"). */
    public static final class Outgoing {
        public final String kind;
        public final String channel;
        public final String method;
        public final Object arguments;

        Outgoing(String kind, String channel, String method, Object arguments) {
            this.kind = kind;
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return kind + " " + channel + (method == null ? "" : " " + method) + " " + arguments;
        }
    }

    /** The answer to one call from the Dart side; filled when the handler answers. */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public synchronized void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            done = true;
        }

        @Override
        public synchronized void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            if (!done) return "(no answer yet)";
            if (notImplemented) return "notImplemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return "success " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, BasicMessageChannel.MessageHandler> messageHandlers = new HashMap<>();
    private final List<Outgoing> sent = Collections.synchronizedList(new ArrayList<>());

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streamHandlers.remove(channel); else streamHandlers.put(channel, handler);
    }

    @Override
    public void setMessageHandler(String channel, BasicMessageChannel.MessageHandler handler) {
        if (handler == null) messageHandlers.remove(channel); else messageHandlers.put(channel, handler);
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        sent.add(new Outgoing("call", channel, method, arguments));
        // No Dart handler runs here: a caller that waits for an answer is told so.
        if (callback != null) callback.notImplemented();
    }

    @Override
    public void sendEvent(String channel, Object event) {
        sent.add(new Outgoing("event", channel, null, event));
    }

    /** The names of the channels that have a method call handler. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Plays Dart: sends a method call to a named channel; an unknown channel answers notImplemented. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Plays Dart: listens to a named event channel; events reach sent() as kind "event". */
    public void listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) throw new IllegalStateException("no stream handler on " + channel);
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                sendEvent(channel, event);
            }

            @Override
            public void error(String code, String message, Object details) {
                sendEvent(channel, "error " + code + ": " + message);
            }

            @Override
            public void endOfStream() {
                sendEvent(channel, "endOfStream");
            }
        });
    }

    /** Plays Dart: cancels its listening on a named event channel. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onCancel(arguments);
    }

    /** Every call and event the app has sent to Dart, oldest first. */
    public List<Outgoing> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
