/*
 * Divides two boxed numbers with Java's own division rules, choosing the arithmetic by the runtime
 * classes of both operands. divide(Number, Number) unboxes the dividend into int, long, float or
 * double and hands it to the private overload of that type, which unboxes the divisor and performs
 * one primitive division. The quotient comes back boxed as Integer, Long, Float or Double,
 * following the wider of the two types, and Short and Byte count as int. Unsupported Number
 * subclasses on either side end in UnsupportedOperationException.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 除法运算：divide
 */
public class DivideOps {

    /**
     * When both sides are integral, the division truncates toward zero, so 7 / 2 gives 3 and -7 /
     * 2 gives -3, and a zero divisor throws ArithmeticException. With a Float or Double divisor, 7
     * / 2.0 gives 3.5 and a zero divisor gives Infinity or NaN instead.
     */
    private static Object divide(int a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a / b.intValue();
        } else if (b instanceof Long) {
            return a / b.longValue();
        } else if (b instanceof Float) {
            return a / b.floatValue();
        } else if (b instanceof Double) {
            return a / b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object divide(long a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a / b.intValue();
        } else if (b instanceof Long) {
            return a / b.longValue();
        } else if (b instanceof Float) {
            return a / b.floatValue();
        } else if (b instanceof Double) {
            return a / b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object divide(float a, Number b) {

        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a / b.intValue();
        } else if (b instanceof Long) {
            return a / b.longValue();
        } else if (b instanceof Float) {
            return a / b.floatValue();
        } else if (b instanceof Double) {
            return a / b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object divide(double a, Number b) {
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a / b.intValue();
        } else if (b instanceof Long) {
            return a / b.longValue();
        } else if (b instanceof Float) {
            return a / b.floatValue();
        } else if (b instanceof Double) {
            return a / b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    public static Object divide(Number a, Number b) {
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return divide(a.intValue(), b);
        } else if (a instanceof Long) {
            return divide(a.longValue(), b);
        } else if (a instanceof Float) {
            return divide(a.floatValue(), b);
        } else if (a instanceof Double) {
            return divide(a.doubleValue(), b);
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", a));
    }
}
