// Stand-in for media3's DrmSessionEventListener: only the members this app calls.
package androidx.media3.exoplayer.drm;

public interface DrmSessionEventListener {
    final class EventDispatcher {
        public static void d(EventDispatcher dispatcher, DrmSessionEventListener listener, Exception error) {
        }

        public static void f(EventDispatcher dispatcher, DrmSessionEventListener listener, KeyRequestInfo info) {
        }
    }
}
