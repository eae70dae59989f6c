// Stand-in for the Flutter plugin class UrlLauncherApi (io.flutter.plugins.urllauncher): only the members this app calls.
package io.flutter.plugins.urllauncher;

public interface UrlLauncherApi {
    Companion Companion = new Companion();

    final class Companion {
        public Object c() {
            return null;
        }
    }
}
