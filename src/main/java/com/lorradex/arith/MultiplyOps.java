/*
 * Multiplies two boxed numbers using Java primitive arithmetic chosen by the runtime classes of
 * both operands. multiply(Number, Number) unboxes the first factor into int, long, float or
 * double. The overload for that type unboxes the second factor, performs a single multiplication
 * and boxes the result as Integer, Long, Float or Double, following binary numeric promotion.
 * Short and Byte are handled as int, and other Number subclasses throw
 * UnsupportedOperationException.
 */
package com.lorradex.arith;

import com.anythink.core.common.inner.ui.thirdparty.d;

/**
 * 乘法运算：multiply
 */
public class MultiplyOps {

    /**
     * Two int-sized factors multiply in 32-bit int and wrap on overflow, so 65536 * 65536 returns
     * Integer 0. Passing a Long factor gives the 64-bit product 4294967296 instead.
     */
    private static Object multiply(int a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a * b.intValue();
        } else if (b instanceof Long) {
            return b.longValue() * a;
        } else if (b instanceof Float) {
            return b.floatValue() * a;
        } else if (b instanceof Double) {
            return b.doubleValue() * a;
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    /**
     * Long products also wrap on overflow. A Float or Double factor turns the product into
     * floating point, which overflows to Infinity rather than wrapping.
     */
    private static Object multiply(long a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a * b.intValue();
        } else if (b instanceof Long) {
            return b.longValue() * a;
        } else if (b instanceof Float) {
            return b.floatValue() * a;
        } else if (b instanceof Double) {
            return b.doubleValue() * a;
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object multiply(float a, Number b){

        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a * b.intValue();
        } else if (b instanceof Long) {
            return a * b.longValue();
        } else if (b instanceof Float) {
            return b.floatValue() * a;
        } else if (b instanceof Double) {
            return b.doubleValue() * a;
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    private static Object multiply(double a, Number b){
        if (b instanceof Integer || b instanceof Short || b instanceof Byte) {
            return a * b.intValue();
        } else if (b instanceof Long) {
            return a * b.longValue();
        } else if (b instanceof Float) {
            return a * b.floatValue();
        } else if (b instanceof Double) {
            return a * b.doubleValue();
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", b));
    }

    public static Object multiply(Number a, Number b){
        if (a instanceof Integer || a instanceof Short || a instanceof Byte) {
            return multiply(a.intValue(), b);
        } else if (a instanceof Long) {
            return multiply(a.longValue(), b);
        } else if (a instanceof Float) {
            return multiply(a.floatValue(), b);
        } else if (a instanceof Double) {
            return multiply(a.doubleValue(), b);
        }
        throw new UnsupportedOperationException(d.j("This type of addition operation is not supported", a));
    }
}
