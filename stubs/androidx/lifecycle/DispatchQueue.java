// Stand-in for androidx.lifecycle's DispatchQueue: only the members this app calls.
package androidx.lifecycle;

public final class DispatchQueue {
    public static void a(DispatchQueue queue, Runnable runnable) {
    }
}
