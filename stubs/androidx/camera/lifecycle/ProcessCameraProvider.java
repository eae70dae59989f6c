// Stand-in for the androidx.camera class androidx.camera.lifecycle.ProcessCameraProvider: only the members this app calls.
package androidx.camera.lifecycle;

public class ProcessCameraProvider {
    public static void d(ProcessCameraProvider provider) {
    }
}
