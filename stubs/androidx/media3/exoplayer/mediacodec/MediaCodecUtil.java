// Stand-in for androidx.media3.exoplayer.mediacodec.MediaCodecUtil: only the members this app calls.
package androidx.media3.exoplayer.mediacodec;

import java.util.Collections;
import java.util.List;

public final class MediaCodecUtil {
    private MediaCodecUtil() {}

    public static List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
            throws DecoderQueryException {
        // Always empty; media3 lists the device's matching decoders.
        return Collections.emptyList();
    }

    public static class DecoderQueryException extends Exception {}
}
