// Stand-in for androidx.camera's Threads: only the members this app calls.
package androidx.camera.core.impl.utils;

public final class Threads {
    public static void a(Runnable runnable, java.util.concurrent.CountDownLatch latch) {
    }
}
