// Stand-in for androidx.window's SidecarWindowBackend: only the members this app calls.
package androidx.window.layout.adapter.sidecar;

public final class SidecarWindowBackend {
    public static final class WindowLayoutChangeCallbackWrapper {
        public static void a(WindowLayoutChangeCallbackWrapper wrapper, androidx.window.layout.WindowLayoutInfo info) {
        }
    }
}
