package coroutine;

public abstract class StartModeMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Switch cases start at 1, and slots left 0 mean no case. Each catch ignores a constant
        // missing at run time.
        int[] iArr = new int[StartMode.values().length];
        try {
            iArr[StartMode.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[StartMode.ATOMIC.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[StartMode.UNDISPATCHED.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[StartMode.LAZY.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        $EnumSwitchMapping$0 = iArr;
    }
}
