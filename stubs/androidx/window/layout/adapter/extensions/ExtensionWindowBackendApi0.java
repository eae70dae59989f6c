// Stand-in for the androidx.window class androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0: only the members this app calls.
package androidx.window.layout.adapter.extensions;

import androidx.core.util.Consumer;

public class ExtensionWindowBackendApi0 {
    public static void a(Consumer consumer) {
    }
}
