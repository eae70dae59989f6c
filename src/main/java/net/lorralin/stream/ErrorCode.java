package net.lorralin.stream;

/** Why a stream was reset; code is the value written in a reset frame. */
public enum ErrorCode {
    CANCEL(8);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
