// Stand-in for the androidx.core animation helpers AnimatorKt: only the members this app calls.
package androidx.core.animation;

import android.animation.Animator;

public final class AnimatorKt {
    public static void a(Animator animator) {
    }

    public static void b(Animator animator) {
    }
}
