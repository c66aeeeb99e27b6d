/*
 * Holds a torque in newton metres. The static helper works out torque from power and cadence and
 * returns a plain double, giving zero instead of dividing when cadence is zero.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable torque, held in newton metres.
 */
public class Torque {

    public static final Torque ZERO = new Torque(0);

    private final double mNm;

    private Torque(double nm) {
        mNm = nm;
    }

    /**
     * Torque in Nm from power and cadence: P = T × 2π × rps. Zero when not turning.
     */
    public static double fromPowerWatts_rps(double powerWatts, double rps) {
        if (rps == 0) {
            return 0;
        }
        // 200 W at 1.5 rps gives 200 / (2π × 1.5) ≈ 21.2 Nm.
        return powerWatts / (2.0 * Math.PI * rps);
    }

    @NonNull
    @Override
    public String toString() {
        return mNm + "Nm";
    }
}
