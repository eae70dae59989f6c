// Stand-in for the androidx.core interface androidx.core.util.Consumer.
package androidx.core.util;

public interface Consumer<T> {
    void accept(T value);
}
