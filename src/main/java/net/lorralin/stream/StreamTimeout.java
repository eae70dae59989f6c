/*
 * Gives a stream's reads an okio AsyncTimeout. When the timer fires, it closes the stream with
 * CANCEL and, if that close took effect, schedules a reset frame. Readers call throwIfTimedOut on
 * exit to turn an expiry into SocketTimeoutException.
 */
package net.lorralin.stream;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okio.AsyncTimeout;

public final class StreamTimeout extends AsyncTimeout {
    public final MultiplexStream stream;

    public StreamTimeout(MultiplexStream stream) {
        this.stream = stream;
    }

    public void throwIfTimedOut() throws IOException {
        // exit() is true if the timer fired while entered; read() calls this in a finally, so the
        // exception replaces whatever that pass would have returned.
        if (exit()) throw newTimeoutException(null);
    }

    @Override
    public IOException newTimeoutException(IOException cause) {
        SocketTimeoutException ioe = new SocketTimeoutException("timeout");
        if (cause != null) {
            ioe.initCause(cause);
        }
        return ioe;
    }

    @Override
    public void timedOut() {
        ErrorCode errorCode = ErrorCode.CANCEL;
        // The reset frame is sent only when closeInternal reports that this call closed the
        // stream, so a stream that is already closed gets none.
        if (stream.closeInternal(errorCode)) {
            stream.connection.writeSynResetLater(stream.id, errorCode);
        }
    }
}
