// Stand-in for androidx.camera's Camera2CameraControl: only the members this app calls.
package androidx.camera.camera2.interop;

public final class Camera2CameraControl {
    public static void a(Camera2CameraControl control, boolean flag) {
    }
}
