package com.ralrevio.connector.capabilities;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Modes and event types travel as plain ints from the nested constant holders, so any int
 * compiles. Callers must keep to the listed values.
 */
public interface Headwind {

    public static interface Listener {

        /**
         * Notification of the result of a get/set mode request, or of a mode event from the sensor.
         * 
         * @param headwindEventType one of {@link HeadwindEventType}
         * @param mode one of {@link HeadwindMode}, may be null
         */
        public void onMode(int headwindEventType, Integer mode);

        /**
         * Notification of the result of a get/set fan speed percent request, or of a fan speed event from the
         * sensor.
         * 
         * @param headwindEventType one of {@link HeadwindEventType}
         * @param fanSpeedPercent may be null
         */
        public void onFanSpeedPercent(int headwindEventType, Double fanSpeedPercent);

        /**
         * Notification of the result of a get/set configuration request, or of a configuration event from the
         * sensor.
         * 
         * @param headwindEventType one of {@link HeadwindEventType}
         * @param configuration may be null
         */
        public void onConfiguration(int headwindEventType,
                                    CruxHeadwindCfg configuration);

        /**
         * Notification that the sensor has reset to default states
         * 
         * @param successful
         */
        public void onConfigurationReset(boolean successful);
    }

    /**
     * Tells a listener whether a callback reports an unsolicited sensor event (0) or the outcome
     * of a set (1, 2) or get (3, 4) request.
     */
    public static class HeadwindEventType {
        public static final int EVENT = 0;

        public static final int SET_SUCCESS = 1;

        public static final int SET_FAILED = 2;

        public static final int GET_SUCCESS = 3;

        public static final int GET_FAILED = 4;

        /**
         * SOURCE retention drops the annotation at compile time, so it is visible only to source
         * tools, never at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface HeadwindEventTypeEnum {
        }

        /**
         * Name of the constant for logging. Any other value is passed to Logger.assert_ and, if
         * that returns, yields "ERR" instead of a name.
         */
        public static String toString(int val) {
            switch (val) {
                case EVENT:
                    return "EVENT";
                case GET_SUCCESS:
                    return "GET_SUCCESS";
                case GET_FAILED:
                    return "GET_FAILED";
                case SET_SUCCESS:
                    return "SET_SUCCESS";
                case SET_FAILED:
                    return "SET_FAILED";
                default:
                    Logger.assert_(val);
                    return "ERR";
            }
        }
    }

    /**
     * ERROR is 0, so a zeroed or default int reads as ERROR, not POWER_OFF.
     */
    public static class HeadwindMode {
        public static final int ERROR = 0;

        public static final int POWER_OFF = 1;

        public static final int HEARTRATE = 2;

        public static final int SPEED = 3;

        public static final int DIRECT = 4;

        public static final int STANDBY = 5;

        @Retention(RetentionPolicy.SOURCE)
        public @interface HeadwindModeEnum {
        }

    }

    /**
     * Register a headwind listener.
     */
    public void addListener(Listener listener);

    /**
     * Unregister a headwind listener.
     */
    public void removeListener(Listener listener);

    /**
     * 
     * @return true if a get mode command has been sent
     */
    public boolean sendGetMode();

    /**
     * 
     * @return true if a set mode command has been sent
     */
    public boolean sendSetMode(int mode);

    /**
     * 
     * @return Fan speed percentage (0.0 - 1.0) or null if we do not know.
     */
    public Double getFanSpeedPercent();

    /**
     * 
     * @return true if a get fan speed percent command has been sent
     */
    public boolean sendGetFanSpeedPercent();

    /**
     * 
     * @param fanSpeedPercent
     * @return true if a set fan speed percent command has been sent
     */
    public boolean sendSetFanSpeedPercent(double fanSpeedPercent); // (0.0 - 1.0)

    /**
     * 
     * @return true if a get configuration command has been sent
     */
    public boolean sendGetConfiguration();

    /**
     * 
     * @return true if a reset configuration command has been sent
     */
    public boolean sendResetConfiguration();

    /**
     * 
     * @return true if a set configuration command has been sent
     */
    public boolean sendSetConfiguration(Integer fanSpeedMin, Integer fanSpeedMax,
                                        Integer hrCeiling1, Integer hrCeiling2,
                                        Integer hrCeiling3, Integer hrCeiling4);

    /**
     * 
     * @return one of {@link HeadwindMode}
     */
    public Integer getMode();

    /**
     * These getters return boxed Integer, which allows null. Check before unboxing into an int.
     */
    public Integer getFanSpeedMin();

    public Integer getFanSpeedMax();

    public Integer getHrCeiling1();

    public Integer getHrCeiling2();

    public Integer getHrCeiling3();

    public Integer getHrCeiling4();
}
