/*
 * Enumerates five report kinds, the last of them being UNKNOWN.
 */
package crash.report;

public enum ReportKind {
    S,
    A,
    B,
    C,
    UNKNOWN,
}
