package com.lorradex.video;

/**
 * 播放数据源
 */
public interface DataSource {

    /** Returns the source's video info, or null when it is not known. */
    VideoInfo getVideoInfo();
}
