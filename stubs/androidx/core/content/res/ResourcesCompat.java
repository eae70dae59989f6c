// Stand-in for androidx.core's ResourcesCompat: only the members this app calls.
package androidx.core.content.res;

public final class ResourcesCompat {
    public abstract static class FontCallback {
        public static void a(FontCallback callback, android.graphics.Typeface typeface) {
        }
    }
}
