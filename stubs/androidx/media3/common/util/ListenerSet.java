// Stand-in for media3's ListenerSet: only the members this app calls.
package androidx.media3.common.util;

public final class ListenerSet {
}
