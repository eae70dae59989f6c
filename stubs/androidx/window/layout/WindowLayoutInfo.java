// Stand-in for androidx.window's WindowLayoutInfo: only the members this app calls.
package androidx.window.layout;

public final class WindowLayoutInfo {
}
