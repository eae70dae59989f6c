// Stand-in for androidx.window's ExtensionEmbeddingBackend: only the members this app calls.
package androidx.window.embedding;

public final class ExtensionEmbeddingBackend {
    public static final class SplitListenerWrapper {
        public static void a(SplitListenerWrapper wrapper, java.util.ArrayList<?> splitInfo) {
        }
    }
}
