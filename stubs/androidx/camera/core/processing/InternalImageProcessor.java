// Stand-in for androidx.camera's InternalImageProcessor: only the members this app calls.
package androidx.camera.core.processing;

import androidx.camera.core.ImageProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public class InternalImageProcessor {
    public static void b(InternalImageProcessor processor, ImageProcessor.Request request, CallbackToFutureAdapter.Completer completer) {
    }
}
