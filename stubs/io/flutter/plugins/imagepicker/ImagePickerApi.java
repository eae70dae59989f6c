// Stand-in for the Flutter plugin class ImagePickerApi (io.flutter.plugins.imagepicker): only the members this app calls.
package io.flutter.plugins.imagepicker;

public interface ImagePickerApi {
    Companion Companion = new Companion();

    final class Companion {
        public Object h() {
            return null;
        }
    }
}
