// Stand-in for the androidx.camera class androidx.camera.core.impl.DeferrableSurfaces: only the members this app calls.
package androidx.camera.core.impl;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.support.G;
import app.support.SyncOperation;

import java.util.concurrent.Executor;

public class DeferrableSurfaces {
    public static void d(G surfaces) {
    }

    public static void b(Executor executor, SyncOperation operation, CallbackToFutureAdapter.Completer completer, long timeoutMs) {
    }
}
