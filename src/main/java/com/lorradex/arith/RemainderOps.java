/*
 * Computes the remainder of two boxed numbers with Java's % operator, picking integer or
 * floating-point arithmetic from the runtime classes of both operands. remainder(Number, Number)
 * unboxes the dividend into int, long, float or double. The private overload for that primitive
 * unboxes the divisor, performs one % and boxes the result as the wider of the two types. Short
 * and Byte count as int, and other Number subclasses throw UnsupportedOperationException.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 求余运算
 */
public class RemainderOps {

    /**
     * The result takes the sign of the dividend, so -7 % 3 gives -1 and 7 % -3 gives 1. An
     * integral zero divisor throws ArithmeticException.
     */
    private static Object remainder(int a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a % b.intValue();
        } else if (b instanceof Long) {
            return a % b.longValue();
        } else if (b instanceof Float) {
            return a % b.floatValue();
        } else if (b instanceof Double) {
            return a % b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object remainder(long a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a % b.intValue();
        } else if (b instanceof Long) {
            return a % b.longValue();
        } else if (b instanceof Float) {
            return a % b.floatValue();
        } else if (b instanceof Double) {
            return a % b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }


    /**
     * Floating-point remainder keeps the fraction, so 7.5f % 2 gives 1.5. A zero divisor or an
     * infinite dividend yields NaN instead of throwing.
     */
    private static Object remainder(float a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a % b.intValue();
        } else if (b instanceof Long) {
            return a % b.longValue();
        } else if (b instanceof Float) {
            return a % b.floatValue();
        } else if (b instanceof Double) {
            return a % b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object remainder(double a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a % b.intValue();
        } else if (b instanceof Long) {
            return a % b.longValue();
        } else if (b instanceof Float) {
            return a % b.floatValue();
        } else if (b instanceof Double) {
            return a % b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    public static Object remainder(Number a, Number b) {
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return remainder(a.intValue(), b);
        } else if (a instanceof Long) {
            return remainder(a.longValue(), b);
        } else if (a instanceof Float) {
            return remainder(a.floatValue(), b);
        } else if (a instanceof Double) {
            return remainder(a.doubleValue(), b);
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", a));
    }
}
