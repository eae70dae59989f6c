// Stand-in for the Flutter plugin class SharedPreferencesAsyncApi (io.flutter.plugins.sharedpreferences): only the members this app calls.
package io.flutter.plugins.sharedpreferences;

public interface SharedPreferencesAsyncApi {
    Companion Companion = new Companion();

    final class Companion {
        public Object h() {
            return null;
        }
    }
}
