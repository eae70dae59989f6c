/*
 * Declares a video player that draws either to a SurfaceHolder or to a SurfaceTexture. A
 * DataSource, optionally backed by a LocalDataSource, supplies the media. start takes whether to
 * play at once, a start position and whether to begin muted. Getters report the prepared, started,
 * playing, paused, completed and released states. Listeners registered with addListener receive
 * progress, buffering, render, size, error and release events.
 */
package com.lorradex.video;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import org.json.JSONObject;

/**
 * 视频播放器
 */
public interface VideoPlayer {

    void setSurfaceHolder(SurfaceHolder surfaceHolder);

    SurfaceHolder getSurfaceHolder();

    void setSurfaceTexture(SurfaceTexture texture);

    SurfaceTexture getSurfaceTexture();

    String getPlayerName();

    boolean isPaused();

    boolean isPlaying();

    boolean isReleased();

    boolean isCompleted();

    void setMute(boolean muted);

    void setLooping(boolean looping);

    void play();

    void stop();

    /**
     * Removes a listener that was earlier passed to addListener.
     */
    void removeListener(Listener callback);

    void restart();

    void setPreload(boolean preload);

    void reset();

    void pause();

    void release();

    void setSpeed(float speed);

    void setOperation(int operation);

    long getBufferedDuration();

    boolean isLooping();

    void setRenderType(int renderType);

    int getVideoHeight();

    int getVideoWidth();

    int getPlayerType();

    void setDataSource(DataSource dataSource);

    void setLocalDataSource(LocalDataSource localDataSource);

    long getCurrentPosition();

    long getDuration();

    void seek(long position);

    void addListener(Listener callback);

    int getBufferPercentage();

    void start(boolean playWhenReady, long startPosition, boolean muted);

    boolean isStarted();

    boolean isPrepared();

    boolean isRenderStarted();

    /**
     * 播放器事件回调
     */
    interface Listener {

        void onProgress(VideoPlayer player, long currentDuration, long totalDuration);

        void onEvent(VideoPlayer player, JSONObject msg, String position);

        void onPrepared(VideoPlayer player);

        void onStart(VideoPlayer player);

        void onCompletion(VideoPlayer player);

        void onResume(VideoPlayer player);

        void onPause(VideoPlayer player);

        void onBufferingUpdate(VideoPlayer player, int operation);

        void onBufferEnd(VideoPlayer player, int opType);

        /**
         * The error arrives as a PlayerError that carries an integer code.
         */
        void onError(VideoPlayer player, PlayerError error);

        void onStatusChanged(VideoPlayer player, boolean publishing);

        void onBufferStart(VideoPlayer player, int beforeIndex, int afterIndex, int op);

        void onRenderStart(VideoPlayer player, long currentDuration);

        void onVideoSizeChanged(VideoPlayer player, int width, int height);

        void onRelease(VideoPlayer player);
    }
}
