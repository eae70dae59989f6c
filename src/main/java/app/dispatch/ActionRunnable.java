/*
 * Defers one of many unrelated calls behind a single Runnable: the constructor captures a target
 * object and a kind number, and run() casts the target to the type that kind expects. It then
 * makes one call on the target or passes it to a static method. Kinds 0 through 22 each have their
 * own branch; every other value, including negatives, falls to the platform views controller call.
 * The object handed in must match the kind's expected type, or run() fails with a
 * ClassCastException.
 */
package app.dispatch;

import app.channel.IntegrityCheckTask;

import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.window.area.WindowAreaControllerImpl;

import com.anythink.core.common.c.b;
import com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab.ScopeArcView;
import com.example.qingcheng.MainActivity;
import com.belrenor.h2.c1_2;
import com.belrenor.sdk.basead.ui.guidetoclickv2.SwipeG2CV2View;
import com.tencent.vod.flutter.player.render.gl.FTXEGLRender;

import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver;

import io.flutter.plugin.platform.PlatformViewsController;

import timing.Debouncer;

import app.support.G;

/**
 * Holds one target and a kind number; run() invokes the call selected by the
 * kind on the target.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(); only 0 to 22 have dedicated branches.
     */
    public final int kind;
    /**
     * Cast in run() to the type the chosen kind requires; its type is not checked before that
     * cast.
     */
    public final Object target;

    /**
     * Takes the target first and the kind second, the reverse of the field order.
     */
    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> ((com.belrenor.china.based.twist.TwistG2CV2View) this.target).d();
            case 1 -> {
                com.example.qingcheng.FloatingWindowService service =
                        (com.example.qingcheng.FloatingWindowService) this.target;
                // A creation already in progress only produces a log message; nothing else
                // changes.
                if (service.creating) {
                    com.example.qingcheng.FloatingWindowService.log(
                            "createFloatingWindow 忽略：正在创建中");
                } else {
                    // The flag is set and cleared around a failure log with nothing in between, so
                    // it reads true only during that log call; the service then stops itself.
                    service.creating = true;
                    com.example.qingcheng.FloatingWindowService.log(
                            "createFloatingWindow 失败：flutterEngine 为 null");
                    service.creating = false;
                    service.stopSelf();
                }
            }
            case 2 -> {
                // Reading the field makes sure MainActivity is initialized first.
                int defaultStatus = MainActivity.DEFAULT_STATUS;
                ((IntegrityCheckTask) this.target).invoke();
            }
            case 3 -> ((c1_2) this.target).a();
            case 4 -> ((SwipeG2CV2View) this.target).b();
            case 5 -> ((androidx.camera.core.impl.CameraStateRegistry.OnOpenAvailableListener) this.target).onOpenAvailable();
            case 6 -> ((androidx.camera.core.impl.CameraStateRegistry.OnConfigureAvailableListener) this.target).onConfigureAvailable();
            case 7 -> androidx.camera.core.impl.DeferrableSurfaces.d((G) this.target);
            case 8 -> androidx.camera.lifecycle.ProcessCameraProvider.d((androidx.camera.lifecycle.ProcessCameraProvider) this.target);
            case 9 -> DefaultAnalyticsCollector.R((DefaultAnalyticsCollector) this.target);
            case 10 -> SsMediaSource.a((SsMediaSource) this.target);
            case 11 -> AdsMediaSource.d((AdsMediaSource) this.target);
            case 12 -> DefaultTrackSelector.c((DefaultTrackSelector) this.target);
            case 13 -> WindowAreaControllerImpl.b((androidx.window.area.WindowAreaPresentationSessionCallback) this.target);
            case 14 -> WindowAreaControllerImpl.a((androidx.window.area.WindowAreaSessionCallback) this.target);
            case 15 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.b((WindowAreaControllerImpl.RearDisplaySessionConsumer) this.target);
            case 16 -> androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0.a((androidx.core.util.Consumer) this.target);
            // Only resets the flag; no method is called on the debouncer.
            case 17 -> ((Debouncer) this.target).scheduled = false;
            case 18 -> b.c((Runnable) this.target);
            case 19 -> ScopeArcView.b((ScopeArcView) this.target);
            case 20 -> com.mdk.app.FloatingWindowService.onPosted((com.mdk.app.FloatingWindowService) this.target);
            case 21 -> FTXEGLRender.a((FTXEGLRender) this.target);
            case 22 -> {
                ConnectivityBroadcastReceiver receiver = (ConnectivityBroadcastReceiver) this.target;
                // Looks up the capabilities of the currently active network through a field of the
                // receiver and hands the converted result to the success method of another field.
                receiver.c.success(dev.fluttercommunity.plus.connectivity.a_2.a(
                receiver.b.a.getNetworkCapabilities(
                        receiver.b.a.getActiveNetwork())));
            }
            // Reached for any kind not matched above.
            default -> PlatformViewsController.b((PlatformViewsController) this.target);
        }
    }
}
