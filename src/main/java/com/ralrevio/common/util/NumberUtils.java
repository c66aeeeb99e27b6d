/*
 * Gives null-aware max, min and add for boxed numbers, plus clamping of a float and rounding to a
 * multiple of a step. Boxed results keep the type of the arguments.
 */
package com.ralrevio.common.util;

import androidx.annotation.Nullable;

/**
 * Number helpers. The null-tolerant max, min and add treat null as "no value": with one null the
 * other is returned, with two null is returned.
 */
public class NumberUtils {

    @Nullable
    public static <T extends Number & Comparable<T>> T max(@Nullable T a, @Nullable T b) {
        if (a == null) return b;
        if (b == null) return a;
        // On a tie a is returned, so max of two equal values gives the first argument.
        return a.compareTo(b) >= 0 ? a : b;
    }

    @Nullable
    public static <T extends Number & Comparable<T>> T min(@Nullable T a, @Nullable T b) {
        if (a == null) return b;
        if (b == null) return a;
        // Ties also return a.
        return a.compareTo(b) <= 0 ? a : b;
    }

    /**
     * The sum, in the type of the arguments (Byte, Short, Integer, Long, Float or Double).
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Number> T add(@Nullable T a, @Nullable T b) {
        if (a == null) return b;
        if (b == null) return a;
        Number sum;
        // The branch is picked from a's runtime type alone, and b is read through the same
        // accessor: add(2, 3) yields Integer 5, and add(null, 7) yields 7.
        if (a instanceof Double) {
            sum = a.doubleValue() + b.doubleValue();
        } else if (a instanceof Float) {
            sum = a.floatValue() + b.floatValue();
        } else if (a instanceof Long) {
            sum = a.longValue() + b.longValue();
        } else if (a instanceof Integer) {
            // Integer and long sums wrap on overflow, as Java arithmetic does.
            sum = a.intValue() + b.intValue();
        } else if (a instanceof Short) {
            // short + short is computed as int, so the cast brings it back to short: 30000 + 30000
            // is 60000, which wraps to -5536.
            sum = (short) (a.shortValue() + b.shortValue());
        } else if (a instanceof Byte) {
            sum = (byte) (a.byteValue() + b.byteValue());
        } else {
            throw new IllegalArgumentException("add unsupported type " + a.getClass());
        }
        // The unchecked cast holds because sum was boxed from a's own primitive type.
        return (T) sum;
    }

    /**
     * value kept within [min, max]; a null limit does not limit.
     */
    public static float between(float value, @Nullable Double min, @Nullable Double max) {
        // value is widened to double to compare with the Double limits; a NaN value fails both
        // tests and comes back unchanged.
        if (min != null && value < min) {
            value = min.floatValue();
        }
        if (max != null && value > max) {
            value = max.floatValue();
        }
        return value;
    }

    /**
     * The largest multiple of step at or below value: (1999, 1000) gives 1000, (-1, 1000) -1000.
     */
    public static long roundDownTo(long value, long step) {
        // floorDiv rounds toward negative infinity, unlike /, which is why -1 goes to -1000 and
        // not to 0; a step of 0 throws ArithmeticException.
        return Math.floorDiv(value, step) * step;
    }

    public static int roundDownTo(int value, int step) {
        return Math.floorDiv(value, step) * step;
    }

    /**
     * The smallest multiple of step at or above value: (1001, 1000) gives 2000.
     */
    public static long roundUpTo(long value, long step) {
        // Negating, flooring and negating back gives a ceiling: for (1001, 1000), floorDiv(-1001,
        // 1000) is -2, so the result is 2 * 1000 = 2000, while an exact 1000 stays 1000.
        return -Math.floorDiv(-value, step) * step;
    }
}
