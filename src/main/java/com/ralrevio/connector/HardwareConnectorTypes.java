/*
 * Maps integer codes to the network types and sensor types the connector handles. Each enum builds
 * a SparseArray lookup in its static initializer and fails with an AssertionError if two constants
 * share a code. fromCode returns null for any code not in that lookup. NetworkType keeps two
 * string forms: getKey and toString agree except for ANT and ANT_PIONEER.
 */
package com.ralrevio.connector;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

public class HardwareConnectorTypes {

    public static enum NetworkType {
        BTLE(0),
        ANT(1),
        GPS(2),
        SIM(3),
        INTERNAL(4),
        ANT_SHIMANO(5),
        ANT_PIONEER(6),
        TNP(7);

        public static final NetworkType[] VALUES = NetworkType.values();

        private static SparseArray<NetworkType> CODE_LOOKUP = new SparseArray<>();

        static {
            for (NetworkType value : VALUES) {
                if (CODE_LOOKUP.indexOfKey(value.code) >= 0) {
                    // An AssertionError thrown in a static initializer surfaces as
                    // ExceptionInInitializerError the first time NetworkType is used, so a
                    // duplicate code makes the whole enum unusable.
                    throw new AssertionError("Non unique code");
                }
                CODE_LOOKUP.put(value.code, value);
            }
        }

        private final int code;

        NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The key differs from toString for two constants: ANT gives "ANT" here but "ANT_PLUS"
         * there, and ANT_PIONEER gives "PIONEER" here but "ANT_PIONEER" there.
         */
        public String getKey() {
            switch (this) {
                case BTLE:
                    return "BTLE";
                case ANT:
                    return "ANT";
                case GPS:
                    return "GPS";
                case SIM:
                    return "SIM";
                case INTERNAL:
                    return "INTERNAL";
                case ANT_SHIMANO:
                    return "ANT_SHIMANO";
                case ANT_PIONEER:
                    return "PIONEER";
                case TNP:
                    return "TNP";
                // Every constant has its own case, so this branch is reached only if a constant is
                // added without one.
                default: Log.assert_(this); return "UNKNOWN_" + this;
            }
        }

        public boolean isAnt() {
            // This groups all three ANT variants. isAntPlus, by contrast, matches only the plain
            // ANT constant.
            return this == ANT || this == ANT_SHIMANO || this == ANT_PIONEER;
        }

        public boolean isAntShimano() {
            return this == ANT_SHIMANO;
        }

        public boolean isAntPlus(){
            return this == ANT;
        }

        public boolean isBtle() {
            return this == BTLE;
        }

        public boolean isGps() {
            return this == GPS;
        }

        public boolean isInternal() {
            return this == INTERNAL;
        }

        public boolean isSim() {
            return this == SIM;
        }

        public boolean isTnp() {
            return this == TNP;
        }

        public static NetworkType fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }

        @Override
        public String toString() {
            switch (this) {
                case BTLE:          return "BTLE";
                case ANT:           return "ANT_PLUS";
                case GPS:           return "GPS";
                case SIM:           return "SIM";
                case INTERNAL:      return "INTERNAL";
                case ANT_SHIMANO:   return "ANT_SHIMANO";
                case ANT_PIONEER:   return "ANT_PIONEER";
                case TNP:
                    return "TNP";
                default:            return "UNKNOWN_" + this;
            }
        }
    }

    public static enum SensorType {

        BIKE_POWER(0x1),
        BIKE_SPEED(0x2),
        BIKE_CADENCE(0x3),
        BIKE_SPEED_CADENCE(0x4),
        FOOTPOD(0x5),
        HEARTRATE(0x6),
        DISPLAY(0x7),
        GPS(0x8),
        ELEMNT(0x9),
        BAROM(0xA),
        TEMP(0xB),
        ACCEL(0xC),
        ANCS(0xD),
        FITNESS_EQUIP(0xE),
        MUSCLE_OXYGEN(0xF),
        GEAR_SELECTION(0x10),
        DFU(0x11),
        TYRE_PRESSURE(0x12),
        HEADWIND(0x13),
        BIKE_RADAR(0x14),
        LEV(0x15),
        PPG(0x16),
        PEDOMETER(0x17),
        ENERGY_ESTIMATOR(0x18),

        /**
         * 0xFFFF (65535) lies well above the contiguous range 0x1 to 0x18, so new sensor types can
         * take the next free code below it.
         */
        UNKNOWN(0xFFFF);

        public final static SensorType[] VALUES = SensorType.values();

        private final static SparseArray<SensorType> CODE_LOOKUP = new SparseArray<>();

        static {
            for (SensorType value : VALUES) {
                if (CODE_LOOKUP.indexOfKey(value.code) >= 0) {
                    throw new AssertionError("Non unique code " + value.code);
                }
                CODE_LOOKUP.put(value.code, value);
            }
        }

        private final int code;

        SensorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static SensorType fromCode(int code) {
            // No constant uses code 0, so fromCode(0) returns null, not UNKNOWN. Only 0xFFFF maps
            // to UNKNOWN.
            return CODE_LOOKUP.get(code);
        }
    }
}
