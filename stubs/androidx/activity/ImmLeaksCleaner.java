// Stand-in for the androidx.activity class ImmLeaksCleaner: only the members this app calls.
package androidx.activity;

public final class ImmLeaksCleaner {
    public static Object a() {
        return null;
    }
}
