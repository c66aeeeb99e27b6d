/*
 * Declares control of fitness equipment. The app first asks for the features and for the range of
 * each value; these arrive through Listener and can then be read from the getters, or are null
 * before that. The setters take plain numbers and are each answered by onSetValueRsp with the
 * value type and a null error on success. Workout commands are answered by onWorkoutControlRsp.
 * Answers name a type, not a request, so two pending sets of the same value can't be told apart.
 */
package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Control of fitness equipment: the settings it accepts (incline, resistance, speed, target heart
 * rate or power, indoor bike simulation) with their ranges, and workout control (start, pause,
 * stop).
 */
public interface FEControl extends Capability {

    /**
     * Whether a get request was answered.
     */
    public enum FEControlEventType {
        /**
         * Sent with each features or range callback to say whether the get it answers succeeded.
         */
        GET_SUCCESS,
        GET_FAILED
    }

    /**
     * The values the app can set on the equipment.
     */
    public enum FEControlValueType {
        INCLINE,
        RESISTANCE,
        SPEED,
        TARGET_HEART_RATE,
        TARGET_POWER,
        /**
         * The simulation constants and settings are each set as a group, by one method taking
         * several numbers.
         */
        INDOOR_BIKE_SIM_CONSTANTS,
        INDOOR_BIKE_SIM_SETTINGS
    }

    /**
     * Workout commands.
     */
    public enum FEWorkoutControlType {
        START,
        PAUSE,
        STOP
    }

    /**
     * Why the equipment refused a command.
     */
    public enum FEControlError {
        OPCODE_NOT_SUPPORTED,
        INVALID_PARAMETER,
        OPERATION_FAILED,
        CONTROL_NOT_PERMITTED
    }

    /**
     * The features the equipment supports, as it reports them.
     */
    public interface FEControlFeatures {
    }

    /**
     * The range the equipment accepts for one value.
     */
    public interface FEControlValueSettings {

        /**
         * Example: an incline range from -3 to 15 with a step of 0.5 allows 4.5 but not 4.3.
         */
        public FEControlValueType getFEControlValueType();

        public double getMaximum();

        public double getMinimum();

        /**
         * @return the smallest step, or null if the equipment gives none.
         */
        public Double getMinimumIncrement();
    }

    /**
     * The ranges of the indoor bike simulation values.
     */
    public interface FEControlIndoorBikeValueSettings {

        /** @return the range of the rolling resistance coefficient. */
        public FEControlValueSettings getCRRSettings();

        /** @return the range of the wind resistance coefficient. */
        public FEControlValueSettings getCWSettings();

        /**
         * The range for the gradePercent argument of sendSetIndoorBikeSimulationSettings.
         */
        public FEControlValueSettings getGradeSettings();

        /**
         * The range for the windSpeedMps argument of sendSetIndoorBikeSimulationSettings.
         */
        public FEControlValueSettings getWindSpeedSettings();
    }

    public interface Listener {

        public void onFEControlFeatures(FEControlEventType eventType, FEControlFeatures feControlFeatures);

        public void onFEControlIndoorBikeValueSettings(FEControlEventType eventType, FEControlIndoorBikeValueSettings settings);

        /**
         * Answers sendGetFEControlValueSettings for one value type, named in valueType.
         */
        public void onFEControlValueSettings(FEControlEventType eventType, FEControlValueType valueType, FEControlValueSettings valueSettings);

        /**
         * @param feControlError null if the value was set.
         */
        public void onSetValueRsp(FEControlValueType feControlValueType, FEControlError feControlError);

        /**
         * @param error null if the command was carried out.
         */
        public void onWorkoutControlRsp(FEWorkoutControlType workoutControlType, FEControlError error);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the features reported, or null if not reported yet.
     */
    public FEControlFeatures getFEControlFeatures();

    /**
     * @return the simulation ranges reported, or null if not reported yet.
     */
    public FEControlIndoorBikeValueSettings getFEControlIndoorBikeValueSettings();

    /**
     * @return the range reported for that value, or null if not reported yet.
     */
    public FEControlValueSettings getFEControlValueSettings(FEControlValueType feControlValueType);

    /**
     * Answered through onFEControlFeatures, after which getFEControlFeatures returns the result.
     */
    public boolean sendGetFEControlFeatures();

    /**
     * Answered through onFEControlValueSettings for the same type.
     */
    public boolean sendGetFEControlValueSettings(FEControlValueType feControlValueType);

    /**
     * @param incline in percent
     */
    public boolean sendSetIncline(double incline);

    /**
     * The level is a whole number, unlike incline and speed, which are doubles.
     */
    public boolean sendSetResistance(int level);

    public boolean sendSetSpeed(double speedMps);

    public boolean sendSetTargetHeartRate(int bpm);

    public boolean sendSetTargetPower(int watts);

    /**
     * Both constants go out together, so changing one means sending the other again as well.
     */
    public boolean sendSetIndoorBikeSimulationConstants(double bicycleWheelCircumferenceMetres, double bicycleAndOtherWeightKg);

    /**
     * @param crr rolling resistance coefficient
     * @param cwr wind resistance coefficient
     */
    public boolean sendSetIndoorBikeSimulationSettings(double windSpeedMps, double gradePercent, double crr, double cwr);

    /**
     * The answer comes through onWorkoutControlRsp, with the same command and a null error on
     * success.
     */
    public boolean sendWorkoutControl(FEWorkoutControlType workoutControlType);
}
