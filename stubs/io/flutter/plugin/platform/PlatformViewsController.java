// Stand-in for the Flutter embedding class io.flutter.plugin.platform.PlatformViewsController: only the members this app calls.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    public static void b(PlatformViewsController controller) {
    }
}
