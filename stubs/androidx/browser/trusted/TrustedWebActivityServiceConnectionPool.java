// Stand-in for androidx.browser's TrustedWebActivityServiceConnectionPool: only the members this app calls.
package androidx.browser.trusted;

public class TrustedWebActivityServiceConnectionPool {
    public static void a(TrustedWebActivityServiceConnectionPool pool, android.net.Uri uri) {
    }
}
