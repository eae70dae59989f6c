// Stand-in for androidx.camera's ImageProcessor: only the members this app calls.
package androidx.camera.core;

public interface ImageProcessor {
    interface Request {
    }
}
