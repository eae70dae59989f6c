// Stand-in for media3's Format: only the members this app calls.
package androidx.media3.common;

public final class Format {
}
