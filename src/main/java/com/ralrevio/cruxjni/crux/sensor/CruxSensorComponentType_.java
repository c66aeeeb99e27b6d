/*
 * Holds three int tables of sensor component codes plus static natives that map ANT+ bike power
 * codes, shifting codes, or a sensor type paired with an ANT component code, to an int. The two
 * ANT tables and CruxSensorComponentType number the same names differently, so a raw value is
 * meaningful only against the table it came from.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorComponentType_ {

    /**
     * Each mapper takes and returns a bare int with no Java-side range check, and the per-table
     * annotations have no runtime effect either.
     */
    static public native int from_ant_bike_power_type(int type);

    static public native int from_ant_shifting_type(int type);

    static public native int from_sensor_type_ant_component(int sensor_type, int ant_sensor_component_type);


    /**
     * CruxAntBikePowerComponentType
     * <p>
     * Enumerate the component type for ANT+ bike power sensors.
     */
    public static class CruxAntBikePowerComponentType {
        public static final int RIGHT_PEDAL = 0;
        public static final int LEFT_PEDAL = 1;
        /**
         * 0x0F here shares its value with CruxAntShiftingComponentType.UNKNOWN and with
         * LEV_BATTERY_1 in CruxSensorComponentType, so the number alone does not tell which table
         * a value belongs to.
         */
        public static final int NOT_USED = 0x0F;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAntBikePowerComponentTypeEnum {}
    }



    /**
     * CruxAntShiftingComponentType
     * <p>
     * Enumerate the component type for ANT+ Shifting
     */
    public static class CruxAntShiftingComponentType {
        public static final int SYSTEM = 0x00;
        public static final int FRONT_DERAILLEUR = 0x01;
        public static final int REAR_DERAILLEUR = 0x02;
        public static final int LEFT_SHIFTER = 0x03;
        public static final int RIGHT_SHIFTER = 0x04;
        public static final int EXTENSION_SHIFTER_ONE = 0x05;
        public static final int LEFT_EXTENSION_SHIFTER_ONE = 0x06;
        public static final int RIGHT_EXTENSION_SHIFTER_ONE = 0x07;
        public static final int EXTENSION_SHIFTER_TWO = 0x08;
        public static final int LEFT_EXTENSION_SHIFTER_TWO = 0x09;
        public static final int RIGHT_EXTENSION_SHIFTER_TWO = 0x0A;
        public static final int UNKNOWN = 0x0F;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAntShiftingComponentTypeEnum {}
    }


    public static class CruxSensorComponentType {
        /**
         * Names shared with the ANT shifting table sit one higher here, with UNKNOWN at 0x00:
         * FRONT_DERAILLEUR is 0x01 in the ANT table and 0x02 in this one; pedal and LEV battery
         * codes follow at 0x0C to 0x0F.
         */
        public static final int UNKNOWN = 0x00;
        public static final int SYSTEM = 0x01;
        public static final int FRONT_DERAILLEUR = 0x02;
        public static final int REAR_DERAILLEUR = 0x03;
        public static final int LEFT_SHIFTER = 0x04;
        public static final int RIGHT_SHIFTER = 0x05;
        public static final int EXTENSION_SHIFTER_ONE = 0x06;
        public static final int LEFT_EXTENSION_SHIFTER_ONE = 0x07;
        public static final int RIGHT_EXTENSION_SHIFTER_ONE = 0x08;
        public static final int EXTENSION_SHIFTER_TWO = 0x09;
        public static final int LEFT_EXTENSION_SHIFTER_TWO = 0x0A;
        public static final int RIGHT_EXTENSION_SHIFTER_TWO = 0x0B;
        public static final int RIGHT_PEDAL = 0x0C;
        public static final int LEFT_PEDAL = 0x0D;
        public static final int LEV_BATTERY_0 = 0x0E;
        public static final int LEV_BATTERY_1 = 0x0F;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorComponentTypeEnum {}
    }


}
