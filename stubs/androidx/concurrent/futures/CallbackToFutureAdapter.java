// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter: only the members this app calls.
package androidx.concurrent.futures;

public final class CallbackToFutureAdapter {
    private CallbackToFutureAdapter() {
    }

    public static final class Completer<T> {
    }
}
