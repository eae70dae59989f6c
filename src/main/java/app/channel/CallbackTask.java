/*
 * Defers one call of up to two arguments. classId picks which method runs, target is the receiver,
 * and arg1 and arg2 are cast to the types that branch expects. Case 0 sends a method call with a
 * map over a Flutter MethodChannel, and case 1 passes a preference listener and a key to the
 * target. Cases 2 to 11 forward to camera, media and other helpers, and any other id goes to
 * ScopeTextView.b. A mismatch between classId and the stored objects' types shows up only when run
 * executes, as a ClassCastException.
 */
package app.channel;

import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Handler;

import androidx.camera.core.ImageProcessor;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.InternalImageProcessor;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.SurfaceProcessorNode;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioTrackAudioOutput;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.KeyRequestInfo;

import com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.render.ScopeTextView;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class CallbackTask implements Runnable {
    public final int classId;
    public final Object arg1;
    public final Object arg2;
    public final Object target;

    /**
     * Generic constructor that checks nothing; the caller must pick a classId whose casts in run
     * match target, arg1 and arg2.
     */
    public CallbackTask(int classId, Object target, Object arg1, Object arg2) {
        this.classId = classId;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                ((MethodChannel) target).invokeMethod((String) arg1, (Map) arg2);
                break;
            case 1:
                ((com.belrenor.w4.b) target).a((SharedPreferences.OnSharedPreferenceChangeListener) arg2, (String) arg1);
                break;
            case 2:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) target, (Runnable) arg1, (Runnable) arg2);
                break;
            case 3:
                InternalImageProcessor.b((InternalImageProcessor) target, (ImageProcessor.Request) arg1, (CallbackToFutureAdapter.Completer) arg2);
                break;
            case 4:
                SurfaceProcessorNode.a((SurfaceProcessorNode) target, (SurfaceEdge) arg1, (Map.Entry) arg2);
                break;
            case 5:
                Util.c((app.support.G) target, (app.support.M) arg1, (z1.u_2) arg2);
                break;
            case 6:
                // Case 6 passes arg2 on uncast, as a plain Object.
                Util.a((app.support.M) target, (Runnable) arg1, arg2);
                break;
            case 7:
                AudioRendererEventListener.EventDispatcher.i((AudioRendererEventListener.EventDispatcher) target, (Format) arg1, (DecoderReuseEvaluation) arg2);
                break;
            case 8:
                // Here the target is an AudioTrack, with the handler and listener set as the other
                // two arguments.
                AudioTrackAudioOutput.a((AudioTrack) target, (Handler) arg1, (ListenerSet) arg2);
                break;
            case 9:
                DrmSessionEventListener.EventDispatcher.d((DrmSessionEventListener.EventDispatcher) target, (DrmSessionEventListener) arg1, (Exception) arg2);
                break;
            case 10:
                DrmSessionEventListener.EventDispatcher.f((DrmSessionEventListener.EventDispatcher) target, (DrmSessionEventListener) arg1, (KeyRequestInfo) arg2);
                break;
            case 11:
                com.anythink.core.common.l.d.a.d.a((com.anythink.core.common.l.d.a.d) target, (com.anythink.core.common.l.d.f) arg1, (com.anythink.core.common.l.d.f.a_2) arg2);
                break;
            // Ids of 12 and above, and negative ids, all land here.
            default:
                ScopeTextView.b((ScopeTextView) target, (String) arg1, (String) arg2);
                break;
        }
    }

    /**
     * Shorthand for case 0; the channel call happens when some thread later runs this task, not at
     * construction.
     */
    public CallbackTask(MethodChannel methodChannel, String method, Map map) {
        this.classId = 0;
        this.target = methodChannel;
        this.arg1 = method;
        this.arg2 = map;
    }

    /**
     * Shorthand for case 1; the listener goes to arg2 and the key to arg1.
     */
    public CallbackTask(com.belrenor.w4.b bVar, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener, String key) {
        this.classId = 1;
        this.target = bVar;
        this.arg2 = onSharedPreferenceChangeListener;
        this.arg1 = key;
    }
}
