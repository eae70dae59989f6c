package io.flutter.plugins.videoplayer;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Options the fork applies when it creates a player; its decoder choice reaches the player through
 * a PreloaderAdapter used as MediaCodecSelector.
 */
public final class ExoPlayerCreationOptions {
    /** Puts software decoders ahead of hardware ones. */
    public final boolean preferSoftwareDecoder;

    public ExoPlayerCreationOptions(boolean preferSoftwareDecoder) {
        this.preferSoftwareDecoder = preferSoftwareDecoder;
    }

    /** The device's decoders for the MIME type, software ones first when the options ask for it. */
    public static List<MediaCodecInfo> selectDecoderInfos(ExoPlayerCreationOptions options, String mimeType,
            boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> infos =
                MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        if (!options.preferSoftwareDecoder) {
            return infos;
        }
        List<MediaCodecInfo> ordered = new ArrayList<>(infos);
        // The sort is stable, so each group keeps the device's order.
        ordered.sort((a, b) -> Boolean.compare(b.softwareOnly, a.softwareOnly));
        return ordered;
    }
}
