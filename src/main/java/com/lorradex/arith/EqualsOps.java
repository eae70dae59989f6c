/*
 * Tests numeric equality of two boxed numbers with the primitive == operator rather than equals,
 * so Integer 3 and Double 3.0 compare equal even though their boxed classes differ.
 * isEqual(Number, Number) unboxes the first operand by its runtime class, and the private overload
 * for that primitive unboxes the second. Java then promotes both to the wider type before
 * comparing. Short and Byte are read as int, and other Number subclasses throw
 * UnsupportedOperationException.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 相等运算isEqual(==)
 */
public class EqualsOps {

    private static boolean isEqual(int a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a == b.intValue();
        } else if (b instanceof Long) {
            return a == b.longValue();
        } else if (b instanceof Float) {
            return a == b.floatValue();
        } else if (b instanceof Double) {
            return a == b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static boolean isEqual(long a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a == b.intValue();
        } else if (b instanceof Long) {
            return a == b.longValue();
        } else if (b instanceof Float) {
            return a == b.floatValue();
        } else if (b instanceof Double) {
            return a == b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    /**
     * Promotion decides the answer here because an int or long b is converted to float. With a =
     * 16777216f and b = Integer 16777217 the result is true, since 16777217 rounds to 16777216 as
     * a float. A NaN operand never equals anything, itself included.
     */
    private static boolean isEqual(float a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a == b.intValue();
        } else if (b instanceof Long) {
            return a == b.longValue();
        } else if (b instanceof Float) {
            return a == b.floatValue();
        } else if (b instanceof Double) {
            // The float is widened to double for this comparison, so Float 0.1f against Double 0.1
            // is false, since 0.1f widens to about 0.100000001490116.
            return a == b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static boolean isEqual(double a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a == b.intValue();
        } else if (b instanceof Long) {
            return a == b.longValue();
        } else if (b instanceof Float) {
            return a == b.floatValue();
        } else if (b instanceof Double) {
            return a == b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    public static boolean isEqual(Number a, Number b){
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return isEqual(a.intValue(), b);
        } else if(a instanceof Long) {
            return isEqual(a.longValue(), b);
        } else if(a instanceof Float) {
            return isEqual(a.floatValue(), b);
        } else if(a instanceof Double) {
            return isEqual(a.doubleValue(), b);
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", a));
    }

}
