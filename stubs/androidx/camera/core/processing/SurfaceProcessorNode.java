// Stand-in for androidx.camera's SurfaceProcessorNode: only the members this app calls.
package androidx.camera.core.processing;

import java.util.Map;

public class SurfaceProcessorNode {
    public static void a(SurfaceProcessorNode node, SurfaceEdge edge, Map.Entry entry) {
    }
}
