/*
 * ZoneDef is an immutable half-open range [floor, ceil) with a membership test, so adjacent zones
 * that share a boundary never both claim a value.
 */
package com.ralrevio.common.avg;

import androidx.annotation.NonNull;

/**
 * Zones of a value (heart rate, power, speed...), each a ZoneDef range.
 */
public class ZoneTracker {

    /**
     * One zone: values from floor (inclusive) up to ceil (exclusive).
     */
    public static class ZoneDef {

        private final double mFloor;

        private final double mCeil;

        public ZoneDef(double floor, double ceil) {
            mFloor = floor;
            mCeil = ceil;
        }

        public double getFloor() {
            return mFloor;
        }

        public double getCeil() {
            return mCeil;
        }

        public boolean isInZone(double value) {
            // A value equal to ceil belongs to the zone that starts there. NaN fails both
            // comparisons, so it lies in no zone.
            return value >= mFloor && value < mCeil;
        }

        @NonNull
        @Override
        public String toString() {
            return "ZoneDef[" + mFloor + ".." + mCeil + "]";
        }
    }
}
