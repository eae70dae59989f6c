// Stand-in for the androidx.activity class ActivityResultCallerLauncher: only the members this app calls.
package androidx.activity.result;

public final class ActivityResultCallerLauncher {
    public static Object a(ActivityResultCallerLauncher launcher) {
        return null;
    }
}
