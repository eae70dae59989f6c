// Stand-in for the androidx.camera class androidx.camera.core.impl.CameraStateRegistry: only the members this app uses.
package androidx.camera.core.impl;

public class CameraStateRegistry {
    public interface OnOpenAvailableListener {
        void onOpenAvailable();
    }

    public interface OnConfigureAvailableListener {
        void onConfigureAvailable();
    }
}
