/*
 * The three output container formats, each pairing a file extension without the dot with its MIME
 * type, e.g. MKV gives mkv and video/x-matroska.
 */
package app.channel;

public enum VideoFormat {
    MP4("mp4", "video/mp4"),
    WEBM("webm", "video/webm"),
    MKV("mkv", "video/x-matroska");

    private final String extension;
    private final String mimeType;
    /**
     * Kotlin EnumEntries view of the constants in declaration order: MP4, WEBM, MKV.
     */
    private static final kotlin.enums.EnumEntries<VideoFormat> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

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
