// Stand-in for media3's AudioManagerCompat: only the members this app calls.
package androidx.media3.common.audio;

public final class AudioManagerCompat {
    public static void a(android.content.Context context, androidx.media3.common.util.ConditionVariable condition) {
    }
}
