/*
 * Lists the four touch phases IDLE, DRAGGING, SCALING and SETTLING; $ENTRIES caches values() as
 * EnumEntries.
 */
package app.channel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TouchState {
    IDLE,
    DRAGGING,
    SCALING,
    SETTLING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
