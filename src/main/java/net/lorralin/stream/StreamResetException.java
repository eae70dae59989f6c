package net.lorralin.stream;

import java.io.IOException;

/** Thrown by a read once the stream was reset and its buffered data is drained. */
public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
