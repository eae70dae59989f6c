// Stand-in for media3's SphericalGLSurfaceView: only the members this app calls.
package androidx.media3.exoplayer.video.spherical;

public final class SphericalGLSurfaceView {
    public static void b(SphericalGLSurfaceView view, android.graphics.SurfaceTexture texture) {
    }
}
