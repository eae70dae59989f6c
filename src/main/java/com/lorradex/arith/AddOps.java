/*
 * Adds two boxed numbers and returns the sum boxed in the type that Java's binary numeric
 * promotion picks. The public add(Number, Number) unboxes the first operand by its runtime class
 * into int, long, float or double. The private overload of that type then unboxes the second
 * operand the same way and performs one primitive addition. Short and Byte are widened to int, so
 * adding two Shorts yields an Integer. Any other Number subclass on either side, such as
 * BigDecimal, ends in UnsupportedOperationException.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 加法运算：add
 */
public class AddOps {

    /**
     * With an int first operand, b decides the result type: Integer for an int-sized b, Long for
     * Long, Float for Float and Double for Double. Int sums wrap on overflow, so Integer.MAX_VALUE
     * plus 1 gives Integer.MIN_VALUE.
     */
    private static Object add(int a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a + b.intValue();
        } else if (b instanceof Long) {
            return b.longValue() + a;
        } else if (b instanceof Float) {
            return b.floatValue() + a;
        } else if (b instanceof Double) {
            return b.doubleValue() + a;
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    /**
     * A long first operand never narrows: long plus any integral b stays Long, while a Float or
     * Double b yields Float or Double.
     */
    private static Object add(long a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a + b.intValue();
        } else if (b instanceof Long) {
            return b.longValue() + a;
        } else if (b instanceof Float) {
            return b.floatValue() + a;
        } else if (b instanceof Double) {
            return b.doubleValue() + a;
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object add(float a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a + b.intValue();
        } else if (b instanceof Long) {
            return a + b.longValue();
        } else if (b instanceof Float) {
            return b.floatValue() + a;
        } else if (b instanceof Double) {
            return b.doubleValue() + a;
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object add(double a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a + b.intValue();
        } else if (b instanceof Long) {
            return a + b.longValue();
        } else if (b instanceof Float) {
            return a + b.floatValue();
        } else if (b instanceof Double) {
            return a + b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    public static Object add(Number a, Number b){
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return add(a.intValue(), b);
        } else if(a instanceof Long) {
            return add(a.longValue(), b);
        } else if(a instanceof Float) {
            return add(a.floatValue(), b);
        } else if(a instanceof Double) {
            return add(a.doubleValue(), b);
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", a));
    }

}
