/*
 * Forwards one boolean to an object chosen by classId. Case 0 stores the flag as the service's
 * visibleTarget and then calls updateDanmakuVisibility(false). Cases 1 to 4 pass the flag to
 * camera and media helpers, and any other id goes to com.beizi.fusion.g.a.
 */
package app.channel;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class DispatchTask implements Runnable {
    public final int classId;
    public final boolean flag;
    public final Object target;

    /**
     * target must match the type that run casts it to for the chosen classId; nothing is checked
     * until run executes.
     */
    public DispatchTask(int classId, Object target, boolean flag) {
        this.classId = classId;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                FloatingWindowServiceV8 floatingWindowServiceV8 = (FloatingWindowServiceV8) this.target;
                // The field is written before the call, so updateDanmakuVisibility runs with the
                // new value already in place.
                floatingWindowServiceV8.visibleTarget = this.flag;
                floatingWindowServiceV8.updateDanmakuVisibility(false);
                break;
            case 1:
                Camera2CameraControl.a((Camera2CameraControl) this.target, this.flag);
                break;
            case 2:
                AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) this.target, this.flag);
                break;
            case 3:
                DownloadHelper.d((DownloadHelper) this.target, this.flag);
                break;
            case 4:
                PreCacheHelper.c((PreCacheHelper) this.target, this.flag);
                break;
            default:
                com.beizi.fusion.g.a((com.beizi.fusion.g) this.target, this.flag);
                break;
        }
    }
}
