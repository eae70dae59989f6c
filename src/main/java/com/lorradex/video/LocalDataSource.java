package com.lorradex.video;

/**
 * 数据源对应的本地缓存源，由播放器内部使用
 */
public interface LocalDataSource {
}
