/*
 * Carries an integer error code, as handed to VideoPlayer.Listener.onError.
 */
package com.lorradex.video;

/**
 * 播放错误
 */
public class PlayerError {

    private final int code;

    public PlayerError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
