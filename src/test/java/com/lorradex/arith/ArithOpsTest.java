/*
 * Pins down the mixed-type numeric helpers. Results take the type and value that Java's binary
 * numeric promotion would give, integral division or remainder by zero throws ArithmeticException,
 * and operands of any kind the helpers do not accept throw UnsupportedOperationException. The
 * comparisons also accept numeric strings, which are parsed before comparing.
 */
package com.lorradex.arith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ArithOpsTest {

    @Test
    public void resultsFollowJavaPromotion() {
        assertEquals(3, AddOps.add((byte) 1, (short) 2));
        // int addition wraps as in Java: MAX_VALUE + 1 gives MIN_VALUE rather than being widened
        // to long.
        assertEquals(Integer.MIN_VALUE, AddOps.add(Integer.MAX_VALUE, 1));
        assertEquals(3L, AddOps.add(1, 2L));
        assertEquals(2.5f, AddOps.add(1, 1.5f));
        assertEquals(2.5, AddOps.add(2L, 0.5));
        assertEquals(6L, MultiplyOps.multiply((short) 3, 2L));
        assertEquals(3.0, MultiplyOps.multiply(1.5f, 2.0));
        // Integral division truncates toward zero: 7/2 is 3, and -7L/2 below is -3, not -4.
        assertEquals(3, DivideOps.divide(7, 2));
        assertEquals(-3L, DivideOps.divide(-7L, 2));
        assertEquals(3.5f, DivideOps.divide(7, 2f));
        // A float operand makes the division floating point, so dividing by zero gives positive
        // infinity instead of throwing.
        assertEquals(Float.POSITIVE_INFINITY, DivideOps.divide(1f, 0));
        // The remainder takes the sign of the dividend: -7 % 3 is -1.
        assertEquals(-1, RemainderOps.remainder(-7, 3));
        assertEquals(1.5f, RemainderOps.remainder(5.5f, 2));
        assertTrue(EqualsOps.isEqual(1, 1L));
        assertTrue(EqualsOps.isEqual(2.0, 2));
        // 0.1f widened to double is 0.10000000149011612, which differs from the double 0.1.
        assertFalse(EqualsOps.isEqual(0.1, 0.1f));
        assertEquals(true, LessThanOps.lessThan("2.5", 3));
        // Any comparison with NaN is false.
        assertEquals(false, LessThanOps.lessThan(Double.NaN, 0));
        assertEquals(true, GreaterThanOps.greaterThan(3L, 2.5f));
        // 16777217 is 2^24 + 1, which a float cannot hold exactly; these two lines expect the
        // parsed string to compare above 16777216 and equal to 16777217.0, so no float rounding
        // happens.
        assertEquals(true, GreaterThanOps.greaterThan("16777217", 16777216));
        assertEquals(false, LessThanOps.lessThan("16777217", 16777217.0));
    }

    @Test
    public void integralDivisionByZeroThrows() {
        try {
            // A long divisor keeps the division integral, so a zero divisor throws instead of
            // giving infinity.
            DivideOps.divide(1, 0L);
            fail();
        } catch (ArithmeticException expected) {
        }
        try {
            RemainderOps.remainder(1L, 0);
            fail();
        } catch (ArithmeticException expected) {
        }
    }

    /**
     * Lets lambdas returning any result be passed to assertUnsupported.
     */
    private interface Op {
        Object run();
    }

    private static void assertUnsupported(Op op) {
        try {
            op.run();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void nonNumbersAreUnsupported() {
        // AtomicInteger is a Number, yet the helpers reject it in either operand position, just as
        // they reject BigDecimal.
        Number odd = new AtomicInteger(1);
        assertUnsupported(() -> AddOps.add(1, odd));
        assertUnsupported(() -> AddOps.add(odd, 1));
        assertUnsupported(() -> MultiplyOps.multiply(2L, BigDecimal.ONE));
        assertUnsupported(() -> DivideOps.divide(BigDecimal.ONE, 1));
        assertUnsupported(() -> RemainderOps.remainder(1.0, odd));
        assertUnsupported(() -> EqualsOps.isEqual(1f, odd));
        // A string that does not parse is reported as unsupported, not as a NumberFormatException.
        assertUnsupported(() -> LessThanOps.lessThan("abc", 1));
        assertUnsupported(() -> LessThanOps.lessThan(new Object(), 1));
        assertUnsupported(() -> GreaterThanOps.greaterThan(1, odd));
        assertUnsupported(() -> GreaterThanOps.greaterThan(true, 1));
    }
}
