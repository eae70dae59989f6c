/*
 * Four coroutine start modes, DEFAULT, LAZY, ATOMIC and UNDISPATCHED; $ENTRIES caches values().
 */
package coroutine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StartMode {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
