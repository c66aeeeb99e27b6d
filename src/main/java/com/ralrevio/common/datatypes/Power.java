/*
 * Holds a power in watts behind a private constructor, with ZERO for no power and equality on the
 * exact watt value.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable power, held in watts.
 */
public class Power {

    public static final Power ZERO = new Power(0);

    private final double mWatts;

    private Power(double watts) {
        mWatts = watts;
    }

    @NonNull
    public static Power fromWatts(double watts) {
        return new Power(watts);
    }

    public double asWatts() {
        return mWatts;
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare, so equality and Double.hashCode agree, NaN included.
        return (o instanceof Power) && Double.compare(((Power) o).mWatts, mWatts) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mWatts);
    }

    @NonNull
    @Override
    public String toString() {
        return mWatts + "W";
    }
}
