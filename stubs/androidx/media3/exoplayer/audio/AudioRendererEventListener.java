// Stand-in for media3's AudioRendererEventListener: only the members this app calls.
package androidx.media3.exoplayer.audio;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface AudioRendererEventListener {
    final class EventDispatcher {
        public static void a(EventDispatcher dispatcher, boolean flag) {
        }

        public static void i(EventDispatcher dispatcher, Format format, DecoderReuseEvaluation evaluation) {
        }
    }
}
