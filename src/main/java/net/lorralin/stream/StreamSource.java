/*
 * Supplies the okio read side of one multiplexed stream. read() loops under the stream's lock,
 * returning buffered bytes, -1 at a clean end, or a StreamResetException once an error code is set
 * and the buffer is empty. While waiting, it bounds each pass with the stream's read timeout.
 * Bytes consumed, or discarded by close(), feed stream-level window updates and connection-level
 * flow control.
 */
package net.lorralin.stream;

import java.io.IOException;

import okio.Source;

public final class StreamSource implements Source {
    public final MultiplexStream stream;  // the stream source is for
    public final okio.Buffer receiveBuffer;
    public final okio.Buffer readBuffer;  // received data that the user may read.

    public boolean finished;  // if the sender has finished sending data
    /**
     * Set by close(); read() checks it on every pass of its loop and throws once it is set.
     */
    public boolean closed;
    public final long maxByteCount;

    public StreamSource(MultiplexStream stream, long maxByteCount) {
        this.receiveBuffer = new okio.Buffer();
        this.readBuffer = new okio.Buffer();

        this.stream = stream;
        this.maxByteCount = maxByteCount;
    }

    @Override
    public long read(okio.Buffer sink, long byteCount) throws java.io.IOException {
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);

        long bytesRead;
        ErrorCode errorCode;
        // Each pass re-enters readTimeout and exits it in the finally, so an expiry during a wait
        // throws SocketTimeoutException out of read().
        while (true) {
            synchronized (stream) {
                stream.readTimeout.enter();
                try {
                    errorCode = stream.errorCode;

                    if (closed) throw new IOException("stream closed");
                    if (!stream.headersQueue.isEmpty()) {
                        stream.getClass();
                    }

                    // Buffered bytes are returned before finished or errorCode is looked at, so
                    // data received before a reset can still be read.
                    if (readBuffer.size() > 0) {
                        bytesRead = readBuffer.read(sink, Math.min(byteCount, readBuffer.size()));
                        stream.unacknowledgedBytesRead += bytesRead;

                        // 调整接收窗口大小
                        if (errorCode == null
                                && stream.unacknowledgedBytesRead >= stream.connection.localSettings.initialWindowSize() / 2) {
                            stream.connection.writeWindowUpdateLater(stream.id, stream.unacknowledgedBytesRead);
                            stream.unacknowledgedBytesRead = 0;
                        }
                        break;
                    }

                    if (finished || errorCode != null) {
                        bytesRead = -1;
                        break;
                    }

                    // 等待新数据
                    stream.waitForIo();
                } finally {
                    stream.readTimeout.throwIfTimedOut();
                }
            }
        }

        // Connection-level flow control is updated only after the stream lock is released.
        if (bytesRead != -1) {
            stream.connection.updateConnectionFlowControl(bytesRead);
            return bytesRead;
        }

        // A set errorCode turns the end of data into StreamResetException; otherwise -1 marks a
        // clean end.
        if (errorCode != null) {
            throw new StreamResetException(errorCode);
        }

        return -1;
    }

    @Override
    public okio.Timeout timeout() {
        return stream.readTimeout;
    }

    @Override
    public void close() {
        long bytesDiscarded;
        synchronized (stream) {
            closed = true;
            bytesDiscarded = readBuffer.size();
            readBuffer.clear();

            if (!stream.headersQueue.isEmpty()) {
                stream.getClass();
            }

            // Wakes any reader waiting on the stream's monitor, so its next pass sees closed and
            // throws.
            stream.notifyAll();
        }

        // Discarded unread bytes go to updateConnectionFlowControl, just as read() passes on the
        // bytes it consumes.
        if (bytesDiscarded > 0) {
            stream.connection.updateConnectionFlowControl(bytesDiscarded);
        }
        stream.cancelStreamIfNecessary();
    }
}
