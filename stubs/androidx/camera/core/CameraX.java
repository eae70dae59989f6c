// Stand-in for the androidx.camera class androidx.camera.core.CameraX: only the members this app calls.
package androidx.camera.core;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.Executor;

public class CameraX {
    public static void e(CameraX cameraX, Executor executor, long millis, CallbackToFutureAdapter.Completer completer) {
    }
}
