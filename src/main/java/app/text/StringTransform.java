package app.text;

import kotlin.jvm.functions.Function1;

/** Maps one line of a string-backed ConfigurableSequence to the element it yields. */
public interface StringTransform extends Function1<String, Object> {
}
