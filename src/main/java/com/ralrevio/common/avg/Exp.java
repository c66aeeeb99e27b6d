/*
 * Holds one smoothed value, updated in place by add. mHasValue marks the first sample so that it
 * seeds the value rather than being blended with the initial 0.
 */
package com.ralrevio.common.avg;

/**
 * An exponential smoother: each new sample x moves the value y to y + alpha × (x - y). alpha 1
 * passes samples through unchanged; smaller values smooth more. The first sample is taken as is.
 */
public class Exp {

    /**
     * The weight of a new sample in the standard smoother, createStd().
     */
    private static final double STD_ALPHA = 0.5;

    private final double mAlpha;

    private double mValue;

    private boolean mHasValue;

    public Exp(double alpha) {
        mAlpha = alpha;
    }

    /**
     * A smoother with the standard weight (0.5).
     */
    public static Exp createStd() {
        return new Exp(STD_ALPHA);
    }

    /**
     * @return the smoothed value after this sample
     */
    public synchronized double add(double value) {
        if (mHasValue) {
            // For example, with alpha 0.5, a value of 10 and a new sample of 20: 10 + 0.5 × (20 −
            // 10) = 15.
            mValue += mAlpha * (value - mValue);
        } else {
            mValue = value;
            mHasValue = true;
        }
        return mValue;
    }

    /**
     * @return the smoothed value, 0 before the first sample
     */
    public synchronized double get() {
        return mValue;
    }
}
