// Stand-in for the androidx.camera class androidx.camera.core.processing.DefaultSurfaceProcessor: only the members this app calls.
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class DefaultSurfaceProcessor {
    public static void i(DefaultSurfaceProcessor processor, DynamicRange dynamicRange, ShaderProvider shaderProvider, CallbackToFutureAdapter.Completer completer) {
    }

    public static void l(DefaultSurfaceProcessor processor, Runnable first, Runnable second) {
    }
}
