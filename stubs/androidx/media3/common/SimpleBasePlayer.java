// Stand-in for media3's SimpleBasePlayer: only the members this app calls.
package androidx.media3.common;

public abstract class SimpleBasePlayer {
    public static void d(SimpleBasePlayer player, app.support.SyncOperation operation) {
    }
}
