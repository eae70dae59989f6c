// Stand-in for the androidx.camera class androidx.camera.core.DynamicRange: only the members this app calls.
package androidx.camera.core;

public class DynamicRange {
}
