/*
 * Decides whether a value is greater than a boxed number and returns the answer as a Boolean typed
 * Object. greaterThan(Object, Number) accepts Integer, Short, Byte, Long, Float and Double, and
 * also a String, which it parses as a double. The private overload for the resulting primitive
 * then unboxes the second operand and applies >, with Java promoting both to the wider type. An
 * unparseable string or any other first-operand class raises UnsupportedOperationException with a
 * message that starts with the operand's class name. An unsupported second operand raises it from
 * the overload.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 大于运算：greaterThan
 */
public class GreaterThanOps {

    private static Object greaterThan(int a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a > b.intValue();
        } else if (b instanceof Long) {
            return a > b.longValue();
        } else if (b instanceof Float) {
            return a > b.floatValue();
        } else if (b instanceof Double) {
            return a > b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object greaterThan(long a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a > b.intValue();
        } else if (b instanceof Long) {
            return a > b.longValue();
        } else if (b instanceof Float) {
            return a > b.floatValue();
        } else if (b instanceof Double) {
            return a > b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object greaterThan(float a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a > b.intValue();
        } else if (b instanceof Long) {
            return a > b.longValue();
        } else if (b instanceof Float) {
            return a > b.floatValue();
        } else if (b instanceof Double) {
            return a > b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    /**
     * Comparisons involving NaN are false, so greaterThan(Double.NaN, 1) and greaterThan(1.0,
     * Double.NaN) both return false.
     */
    private static Object greaterThan(double a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a > b.intValue();
        } else if (b instanceof Long) {
            return a > b.longValue();
        } else if (b instanceof Float) {
            return a > b.floatValue();
        } else if (b instanceof Double) {
            return a > b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    /**
     * A null first operand matches no branch and reaches the final else, where a.getClass() throws
     * NullPointerException before any UnsupportedOperationException is built.
     */
    public static Object greaterThan(Object a, Number b){
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return greaterThan(((Number)a).intValue(), b);
        } else if (a instanceof Long) {
            return greaterThan(((Long)a).longValue(), b);
        } else if (a instanceof Float) {
            return greaterThan(((Float)a).floatValue(), b);
        } else if (a instanceof Double) {
            return greaterThan(((Double)a).doubleValue(), b);
        } else if(a instanceof String) {
            try {
                // Parsing as double makes "3" and 3 behave alike and keeps "16777217" exact, so
                // greaterThan("16777217", 16777216) is true.
                return greaterThan(Double.parseDouble((String) a), b);
            } catch (NumberFormatException e) {
                // A parse failure such as "abc" becomes UnsupportedOperationException, so callers
                // see the same exception type as for an unsupported first-operand class.
                throw new UnsupportedOperationException(a.getClass().getName()
                        .concat("This type of addition operation is not supported"));
            }
        } else {
            throw new UnsupportedOperationException(a.getClass().getName()
                    .concat("This type of addition operation is not supported"));
        }
    }

}
