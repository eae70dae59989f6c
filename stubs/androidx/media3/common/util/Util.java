// Stand-in for media3's Util: only the members this app calls.
package androidx.media3.common.util;

public final class Util {
    public static void a(app.support.M value, Runnable runnable, Object extra) {
    }

    public static void c(app.support.G first, app.support.M second, z1.u_2 third) {
    }
}
