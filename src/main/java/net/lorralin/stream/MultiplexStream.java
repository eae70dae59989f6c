package net.lorralin.stream;

import java.io.InterruptedIOException;
import java.util.ArrayDeque;

/**
 * One stream of a multiplexed connection, seen from the receiving side. Its lock guards the
 * source's buffers and the fields below.
 */
public final class MultiplexStream {
    public final int id;
    public final MultiplexConnection connection;
    public final StreamSource source;
    public final StreamTimeout readTimeout = new StreamTimeout(this);
    // Header blocks received and not yet taken.
    public final ArrayDeque<Object> headersQueue = new ArrayDeque<>();
    // Set once when the stream is reset, locally or by the peer.
    public ErrorCode errorCode;
    // Bytes read from this stream and not yet returned to the peer as stream credit.
    public long unacknowledgedBytesRead;

    public MultiplexStream(int id, MultiplexConnection connection) {
        this.id = id;
        this.connection = connection;
        this.source = new StreamSource(this, connection.localSettings.initialWindowSize());
    }

    // Waits on this stream's lock for data, a reset or a timeout; the caller holds the lock.
    public void waitForIo() throws InterruptedIOException {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }

    // Records the reset and wakes waiting readers; false when the stream was already reset.
    public boolean closeInternal(ErrorCode errorCode) {
        synchronized (this) {
            if (this.errorCode != null) return false;
            this.errorCode = errorCode;
            notifyAll();
            return true;
        }
    }

    // A source closed before the peer finished sending tells the peer to stop with CANCEL.
    public void cancelStreamIfNecessary() {
        boolean cancel;
        synchronized (this) {
            cancel = source.closed && !source.finished;
        }
        if (cancel && closeInternal(ErrorCode.CANCEL)) {
            connection.writeSynResetLater(id, ErrorCode.CANCEL);
        }
    }
}
