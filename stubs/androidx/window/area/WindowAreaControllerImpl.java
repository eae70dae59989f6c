// Stand-in for the androidx.window class androidx.window.area.WindowAreaControllerImpl: only the members this app calls.
package androidx.window.area;

public class WindowAreaControllerImpl {
    public static void a(WindowAreaSessionCallback callback) {
    }

    public static void b(WindowAreaPresentationSessionCallback callback) {
    }

    public static class RearDisplaySessionConsumer {
        public static void b(RearDisplaySessionConsumer consumer) {
        }
    }
}
