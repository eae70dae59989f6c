package coroutine;

public final class CoroutineKeys implements m3.g {
    /**
     * Neither key has fields, so identity alone tells them apart.
     */
    public static final CoroutineKeys firstKey = new CoroutineKeys();
    public static final CoroutineKeys secondKey = new CoroutineKeys();
}
