// Stand-in for the androidx.activity class ActivityResultRegistry: only the members this app calls.
package androidx.activity.result;

public class ActivityResultRegistry {
    public static Object a() {
        return null;
    }
}
