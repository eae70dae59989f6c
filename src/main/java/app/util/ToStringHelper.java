/*
 * Renders a class name and a linked chain of holders as "Name{a, b}". The head holder is a
 * sentinel whose own value is never printed, because printing starts at head.next. An empty chain
 * gives "Name{}".
 */
package app.util;

import app.text.ValueHolder;

/**
 * Builds "ClassName{value, ...}" from a chain of holders; callers append a holder at tail.
 */
public final class ToStringHelper {

    private final String className;
    private final ValueHolder head = new ValueHolder(25, false);
    public Object tail = head;

    public ToStringHelper(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32).append(className).append('{');
        // Empty for the first value, so no comma comes before it.
        String separator = "";
        for (ValueHolder holder = head.next; holder != null; holder = holder.next) {
            sb.append(separator);
            separator = ", ";
            sb.append(holder.value);
        }
        return sb.append('}').toString();
    }
}
