/*
 * Maps each StartMode ordinal to a switch label from 1 to 4, in the order DEFAULT, ATOMIC,
 * UNDISPATCHED, LAZY.
 */
package coroutine;

public abstract class StartModeMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[StartMode.values().length];
        // Each slot is set in its own try, so a missing enum constant leaves only its slot at 0
        // instead of failing the whole table.
        try {
            mapping[StartMode.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            mapping[StartMode.ATOMIC.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            mapping[StartMode.UNDISPATCHED.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            mapping[StartMode.LAZY.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
