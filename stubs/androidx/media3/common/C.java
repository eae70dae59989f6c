// Stand-in for androidx.media3.common.C: only the constants this app uses.
package androidx.media3.common;

public final class C {
    /** A length that is not known. */
    public static final long LENGTH_UNSET = -1;
    /** What DataSource.read returns at the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {}
}
