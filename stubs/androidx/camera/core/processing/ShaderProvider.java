// Stand-in for the androidx.camera interface androidx.camera.core.processing.ShaderProvider: only the members this app calls.
package androidx.camera.core.processing;

public interface ShaderProvider {
}
