package app.channel;

/**
 * Plain mutable holder. Unset fields stay 0, 0.0f or null.
 */
public final class MediaInfo {
    public long durationUs;
    public int width;
    public int bitrate;
    public float frameRate;
    public float scale;
    public int rotation;
    public float volume;
    public String codec;
    public float aspectRatio;
}
