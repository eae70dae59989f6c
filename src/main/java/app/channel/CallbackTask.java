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
import com.example.qingcheng.FloatingWindowServiceV8;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * One Runnable serves many callbacks. The class id picks the call and how target, arg1 and arg2
 * are cast; a wrong type throws ClassCastException.
 */
public final class CallbackTask implements Runnable {
    public final int $r8$classId;
    public final Object arg1;
    public final Object arg2;
    public final Object target;

    public CallbackTask(int i5, Object obj, Object obj2, Object obj3) {
        this.$r8$classId = i5;
        this.target = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The local names do not match the roles: name2 is target, obj is arg1 and name is arg2.
        Object name = this.arg2;
        Object obj = this.arg1;
        Object name2 = this.target;
        switch (this.$r8$classId) {
            case 0:
                // Sends a method call named by arg1 with the map in arg2; Flutter expects channel
                // calls on the platform main thread.
                boolean z4 = FloatingWindowServiceV8.serviceRunning;
                ((MethodChannel) name2).invokeMethod((String) obj, (Map) name);
                break;
            // The case 1 constructor stores the listener in arg2 and the key in arg1, so the
            // listener is passed first.
            case 1:
                ((com.belrenor.w4.b) name2).a((SharedPreferences.OnSharedPreferenceChangeListener) name, (String) obj);
                break;
            case 2:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) name2, (Runnable) obj, (Runnable) name);
                break;
            case 3:
                InternalImageProcessor.b((InternalImageProcessor) name2, (ImageProcessor.Request) obj, (CallbackToFutureAdapter.Completer) name);
                break;
            case 4:
                SurfaceProcessorNode.a((SurfaceProcessorNode) name2, (SurfaceEdge) obj, (Map.Entry) name);
                break;
            case 5:
                Util.c((app.support.G) name2, (app.support.M) obj, (z1.u_2) name);
                break;
            case 6:
                Util.a((app.support.M) name2, (Runnable) obj, name);
                break;
            case 7:
                AudioRendererEventListener.EventDispatcher.i((AudioRendererEventListener.EventDispatcher) name2, (Format) obj, (DecoderReuseEvaluation) name);
                break;
            case 8:
                AudioTrackAudioOutput.a((AudioTrack) name2, (Handler) obj, (ListenerSet) name);
                break;
            case 9:
                DrmSessionEventListener.EventDispatcher.d((DrmSessionEventListener.EventDispatcher) name2, (DrmSessionEventListener) obj, (Exception) name);
                break;
            case 10:
                DrmSessionEventListener.EventDispatcher.f((DrmSessionEventListener.EventDispatcher) name2, (DrmSessionEventListener) obj, (KeyRequestInfo) name);
                break;
            case 11:
                com.anythink.core.common.l.d.a.d.a((com.anythink.core.common.l.d.a.d) name2, (com.anythink.core.common.l.d.f) obj, (com.anythink.core.common.l.d.f.a_2) name);
                break;
            // Any id above 11 reaches this call.
            default:
                ScopeTextView.b((ScopeTextView) name2, (String) obj, (String) name);
                break;
        }
    }

    /**
     * Shorthand for case 0, where arg1 is the method name and arg2 is the argument map.
     */
    public CallbackTask(MethodChannel methodChannel, String str, Map map) {
        this.$r8$classId = 0;
        this.target = methodChannel;
        this.arg1 = str;
        this.arg2 = map;
    }

    /**
     * Shorthand for case 1; the listener goes to arg2 and the string to arg1.
     */
    public CallbackTask(com.belrenor.w4.b bVar, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener, String str) {
        this.$r8$classId = 1;
        this.target = bVar;
        this.arg2 = onSharedPreferenceChangeListener;
        this.arg1 = str;
    }
}
