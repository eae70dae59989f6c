/*
 * Decides whether a value is less than a boxed number, returning a Boolean as Object, and mirrors
 * the greater-than dispatch with < in place of >. lessThan(Object, Number) routes Integer, Short,
 * Byte, Long, Float and Double first operands to the overload of the matching primitive. A String
 * first operand is parsed with Double.parseDouble and sent to the double overload. Each overload
 * unboxes the second operand and lets Java widen the narrower side before comparing.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 小于运算：lessThan
 */
public class LessThanOps {

    private static Object lessThan(int a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a < b.intValue();
        } else if (b instanceof Long) {
            return a < b.longValue();
        } else if (b instanceof Float) {
            return a < b.floatValue();
        } else if (b instanceof Double) {
            return a < b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object lessThan(long a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a < b.intValue();
        } else if (b instanceof Long) {
            return a < b.longValue();
        } else if (b instanceof Float) {
            return a < b.floatValue();
        } else if (b instanceof Double) {
            return a < b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    /**
     * For a float a, an int or long b is converted to float, so lessThan(16777216f, 16777217) is
     * false: 16777217 rounds to 16777216 as a float, and the two compare equal.
     */
    private static Object lessThan(float a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a < b.intValue();
        } else if (b instanceof Long) {
            return a < b.longValue();
        } else if (b instanceof Float) {
            return a < b.floatValue();
        } else if (b instanceof Double) {
            return a < b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object lessThan(double a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a < b.intValue();
        } else if (b instanceof Long) {
            return a < b.longValue();
        } else if (b instanceof Float) {
            return a < b.floatValue();
        } else if (b instanceof Double) {
            return a < b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    public static Object lessThan(Object a, Number b){
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return lessThan(((Number)a).intValue(), b);
        } else if (a instanceof Long) {
            return lessThan(((Long)a).longValue(), b);
        } else if (a instanceof Float) {
            return lessThan(((Float)a).floatValue(), b);
        } else if (a instanceof Double) {
            return lessThan(((Double)a).doubleValue(), b);
        } else if(a instanceof String) {
            try {
                // Strings are parsed as double, so "2.5" and "1e3" work and "16777217" stays
                // 16777217.
                return lessThan(Double.parseDouble((String) a), b);
            } catch (NumberFormatException e) {
                // This parse failure and an unsupported class both produce
                // UnsupportedOperationException. A null first operand fails earlier, with
                // NullPointerException from getClass().
                throw new UnsupportedOperationException(a.getClass().getName()
                        .concat("This type of addition operation is not supported"));
            }
        } else {
            throw new UnsupportedOperationException(a.getClass().getName()
                    .concat("This type of addition operation is not supported"));
        }
    }
}
