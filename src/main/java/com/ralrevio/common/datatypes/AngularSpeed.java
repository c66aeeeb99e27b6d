/*
 * Holds an angular speed in revolutions per second, made through fromRps and read back in rps or
 * rpm; Speed.fromAngularSpeed turns it into a wheel speed.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable angular speed, held in revolutions per second.
 */
public class AngularSpeed {

    public static final AngularSpeed ZERO = new AngularSpeed(0);

    private final double mRps;

    private AngularSpeed(double rps) {
        mRps = rps;
    }

    @NonNull
    public static AngularSpeed fromRps(double rps) {
        return new AngularSpeed(rps);
    }

    public double asRevolutionsPerSecond() {
        return mRps;
    }

    public double asRpm() {
        // 1.5 rps times 60 gives 90 rpm.
        return mRps * 60.0;
    }

    @NonNull
    @Override
    public String toString() {
        return mRps + "rps";
    }
}
