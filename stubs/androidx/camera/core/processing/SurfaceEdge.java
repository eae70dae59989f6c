// Stand-in for androidx.camera's SurfaceEdge: only the members this app calls.
package androidx.camera.core.processing;

public class SurfaceEdge {
}
