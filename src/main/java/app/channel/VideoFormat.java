package app.channel;

import app.media.E4;

public enum VideoFormat {
    /**
     * Extensions carry no leading dot.
     */
    MP4("mp4", "video/mp4"),
    WEBM("webm", "video/webm"),
    MKV("mkv", "video/x-matroska");

    private final String extension;
    private final String mimeType;
    /**
     * Built once from values(), in declaration order.
     */
    private static final p3.a_2 entries = E4.a(values());

    VideoFormat(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public final String getExtension() {
        return extension;
    }

    public final String getMimeType() {
        return mimeType;
    }
}
