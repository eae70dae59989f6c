package io.flutter.plugins.videoplayer;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.List;

/**
 * Options the fork applies when it creates a player; its decoder choice reaches the player through
 * a PreloaderAdapter used as MediaCodecSelector.
 */
public final class ExoPlayerCreationOptions {
    /** The device's decoders for the MIME type. */
    public static List<MediaCodecInfo> selectDecoderInfos(ExoPlayerCreationOptions options, String mimeType,
            boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }
}
