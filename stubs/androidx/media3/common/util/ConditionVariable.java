// Stand-in for media3's ConditionVariable: only the members this app calls.
package androidx.media3.common.util;

public class ConditionVariable {
}
