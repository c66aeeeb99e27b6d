package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

public interface Kickr {
    public static interface Listener {

        public void onSetWheelCircumferenceResponse(boolean success);

        public void onSetSimModeGradeResponse(boolean success);

        public void onSetSimModeWindSpeedResponse(boolean success);

        public void onSetSimModeRollingResistanceResponse(boolean success);

        public void onSetSimModeWindResistanceResponse(boolean success);

        public void onGetBikeTrainerModeResponse(boolean success, BikeTrainerMode bikeTrainerMode);

        public void onSetBikeTrainerModeResponse(boolean success, BikeTrainerMode bikeTrainerMode);
    }

    /**
     * Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not the most negative one.
     * Test for unknown with == against this constant, never with < 0.
     */
    static final float KICKR_UNKNOWN_FLOAT = Float.MIN_VALUE;

    /**
     * Integer.MIN_VALUE is -2147483648. Compare with == to detect an unknown int reading.
     */
    static final int KICKR_UNKNOWN_INT = Integer.MIN_VALUE;

    static final float BIKE_TRAINER_UNKNOWN_FLOAT = Float.MIN_VALUE;

    static final int BIKE_TRAINER_UNKNOWN_INT = Integer.MIN_VALUE;

    /**
     * Same value as the two float sentinels above, so a reading equal to any of them means
     * unknown.
     */
    static final float BIKE_TRAINER_UKNOWN_FLOAT = Float.MIN_VALUE;

    /**
     * @see Listener
     */
    public void addListener(Listener listener);

    /**
     * @see Listener
     */
    public void removeListener(Listener listener);

    /**
     * @return the last known wheel circumference in metres, or {@link #KICKR_UNKNOWN_FLOAT} if not known.
     */
    public float getWheelCircumference();

    /**
     * @return the last known grade in percent, or {@link #KICKR_UNKNOWN_FLOAT} if not known.
     */
    public float getSimModeGrade();

    /**
     * @return the last known wind speed in metres per second, or {@link #KICKR_UNKNOWN_FLOAT} if not known.
     */
    public float getSimModeWindSpeed();

    /**
     * @return the last known rolling resistance in percent, or {@link #KICKR_UNKNOWN_FLOAT} if not known.
     */
    public float getSimModeRollingResistanceCoefficient();

    /**
     * @return the last known wind resistance in (kg/m), or {@link #KICKR_UNKNOWN_FLOAT} if not known.
     */
    public float getSimModeWindResistanceCoefficient();

    /**
     * @return the last known weight in kg, or {@link #KICKR_UNKNOWN_FLOAT} if not known.
     */
    public float getSimModeWeight();

    public float getResistanceModeResistance(); // (% 0.0 - 1.0)

    public int getStandardModeLevel();

    public int getErgModePower(); // (Watts)

    public BikeTrainerMode getBikeTrainerMode();

    public boolean sendSetWheelCircumference(float metres);

    public boolean sendSetSimModeGrade(float percent);

    public boolean sendSetSimModeWindSpeed(float metresPerSecond);

    public boolean sendSetSimModeRollingResistance(float percent);

    public boolean sendSetSimModeWindResistance(float kg_per_m);

    public boolean sendSetSimModeWeight(float kg);

    public boolean sendSetSimMode(float percentGrade, float percentRollingResistance, float kg_per_m);

    public boolean sendSetResistanceMode(float resistance);

    public boolean sendSetStandardMode(int level);

    public boolean sendSetErgMode(int watts);

    public boolean sendGetBikeTrainerMode();

    /**
     * Bike trainer mode.
     * 
     */
    public enum BikeTrainerMode {
        NONE(0),

        STANDARD(1),

        ERG(2),

        SIM(3),

        RESISTANCE(4),

        FTP(5),

        ;

        /**
         * Cached result of values(), which builds a new array on each call. This public array is
         * shared, so callers must not write into it.
         */
        public static final BikeTrainerMode VALUES[] = values();

        /**
         * Maps wire code to mode. It is filled once in the static block below and never changed
         * afterwards.
         */
        private static SparseArray<BikeTrainerMode> CODE_LOOKUP = new SparseArray<BikeTrainerMode>();
        static {
            // Two constants sharing a code fail class initialisation, so fromCode can never be
            // ambiguous.
            for (BikeTrainerMode bicycleMode : VALUES) {
                int key = bicycleMode.code;
                if (CODE_LOOKUP.indexOfKey(key) >= 0) {
                    throw new AssertionError("Non unique code " + key);
                } else {
                    CODE_LOOKUP.put(key, bicycleMode);
                }
            }
        }

        private final int code;

        private BikeTrainerMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isErg() {
            return this == ERG;
        }

        public boolean isRes() {
            return this == RESISTANCE;
        }

        public boolean isStd() {
            return this == STANDARD;
        }

        /**
         * @return the mode for this code, or null if unknown.
         */
        public static BikeTrainerMode fromCode(int code) {
            // SparseArray.get returns null for codes absent from the table, e.g. 6 or -1.
            return CODE_LOOKUP.get(code);
        }
    }

}
