package net.lorralin.stream;

import java.io.IOException;
import java.util.concurrent.Executor;

import okio.BufferedSink;

/**
 * The connection the streams share. Frames go to the sink on the writer executor, so callers that
 * hold a stream lock never block on the socket. A frame is a 9-byte header (24-bit payload length,
 * type, flags, 31-bit stream id) followed by its payload.
 */
public final class MultiplexConnection {
    static final int TYPE_RST_STREAM = 0x3;
    static final int TYPE_WINDOW_UPDATE = 0x8;

    public final MultiplexSettings localSettings;
    private final BufferedSink sink;
    private final Executor writer;
    // Bytes read by all streams and not yet returned to the peer as connection credit.
    private long unacknowledgedBytesRead;

    public MultiplexConnection(BufferedSink sink, MultiplexSettings localSettings, Executor writer) {
        this.sink = sink;
        this.localSettings = localSettings;
        this.writer = writer;
    }

    // Gives the peer credit on the whole connection, once half the initial window was read.
    public void updateConnectionFlowControl(long read) {
        long increment;
        synchronized (this) {
            unacknowledgedBytesRead += read;
            if (unacknowledgedBytesRead < localSettings.initialWindowSize() / 2) return;
            increment = unacknowledgedBytesRead;
            unacknowledgedBytesRead = 0;
        }
        writeWindowUpdateLater(0, increment);
    }

    public void writeWindowUpdateLater(int streamId, long increment) {
        writer.execute(() -> writeFrame(TYPE_WINDOW_UPDATE, streamId, (int) increment));
    }

    public void writeSynResetLater(int streamId, ErrorCode errorCode) {
        writer.execute(() -> writeFrame(TYPE_RST_STREAM, streamId, errorCode.code));
    }

    private synchronized void writeFrame(int type, int streamId, int payload) {
        try {
            sink.writeByte(0).writeByte(0).writeByte(4);
            sink.writeByte(type).writeByte(0);
            sink.writeInt(streamId & 0x7fffffff);
            sink.writeInt(payload);
            sink.flush();
        } catch (IOException ignored) {
            // A broken sink fails the connection's reader too; the frame is dropped.
        }
    }
}
