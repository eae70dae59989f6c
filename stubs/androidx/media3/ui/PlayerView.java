// Stand-in for media3's PlayerView: only the members this app calls.
package androidx.media3.ui;

public class PlayerView {
    public static void a(PlayerView view, android.graphics.Bitmap bitmap) {
    }
}
