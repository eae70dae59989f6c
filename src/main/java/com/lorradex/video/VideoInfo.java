package com.lorradex.video;

/**
 * 视频信息
 */
public class VideoInfo {

    /** Length of the video in seconds. */
    private final double duration;

    public VideoInfo(double duration) {
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }
}
