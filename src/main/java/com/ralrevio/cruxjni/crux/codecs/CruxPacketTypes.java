/*
 * Integer packet type codes, grouped in two nested classes with source-only marker annotations.
 * CruxPacketType holds the main list, and CruxPacketDeviceInfoType holds a single unknown value.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPacketTypes {

    /**
     * Holds a single constant: 0x00 for the unknown device info type.
     */
    static public class CruxPacketDeviceInfoType {

        @Retention(value = RetentionPolicy.SOURCE)
        public @interface CruxPacketDeviceInfoTypeEnum {}

        public static final int CRUX_PACKET_DEVICE_INFO_UNKNOWN     = 0x00;
    }

    /**
     * The 50 codes cover 0x00 to 0x31 with no gaps or repeats, though they are not listed in
     * order. The compiler does not reject two constants with the same value, so a new type should
     * take 0x32 or above.
     */
    static public class CruxPacketType {
        @Retention(value = RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeEnum {}
        /**
         * These are plain ints, not an enum, so a switch over them needs a default branch for
         * values missing from this list.
         */
        public static final int HRM                             =  0x00;
        public static final int CRANK_8BIT                      =  0x01;
        public static final int CRANK_16BIT                     =  0x02;
        public static final int CRANK_FLOAT                     =  0x03;
        public static final int WHEEL_8BIT                      =  0x04;
        public static final int WHEEL_16BIT                     =  0x05;
        public static final int WHEEL_32BIT                     =  0x06;
        public static final int ACCEL                           =  0x07;
        public static final int LOCATION                        =  0x08;
        public static final int DEPRECIATED_NMEA_NAV_SUMMARY    =  0x09;
        public static final int PRESSURE                        =  0x0a;
        /**
         * The codes 0x0b to 0x0e are listed below in reverse order; each code is fixed by its
         * value, not by its place in the list.
         */
        public static final int ANT_EXT                         =  0x0e;
        public static final int PWR                             =  0x0d;
        public static final int ANT_BP                          =  0x0c;
        public static final int ANT_FE                          =  0x0b;
        /**
         * ANT_STRIDE, 0x1f, sits among the low values here but numerically follows TICKRX, 0x1e.
         */
        public static final int ANT_STRIDE                      =  0x1f;
        public static final int ANT_CD                          =  0x0f;
        public static final int RSCM                            =  0x12;
        public static final int BTLE_DEVICE_INFO                =  0x11;
        public static final int BTLE_BATT                       =  0x10;
        /**
         * The codes 0x1a to 0x1e appear here, ahead of 0x13 to 0x19, which are listed after them.
         */
        public static final int ANT_SHIFTING                    =  0x1a;
        public static final int ANT_SHIFTING_DI2                =  0x1b;
        public static final int PEDOMETER                       =  0x1c;
        public static final int ANT_MOXY                        =  0x1d;
        public static final int TICKRX                          =  0x1e;
        public static final int ANT_LEV                         =  0x14;
        public static final int ANT_RADAR                       =  0x13;
        public static final int FTMS                            =  0x15;
        public static final int INDOOR_BIKE_DATA                =  0x16;
        public static final int SUPPORTED                       =  0x17;
        public static final int WEIGHT                          =  0x18;
        public static final int NMEA_SUMMARY                    =  0x19;
        public static final int ANT_TYRE_PRESSURE               =  0x20;
        /**
         * PRESSURE_V2, 0x21, is a separate code from PRESSURE, 0x0a, and both remain defined.
         */
        public static final int PRESSURE_V2                     =  0x21;
        public static final int BTLE_CPMCP                      =  0x22;
        public static final int BTLE_CPMF                       =  0x23;
        public static final int HEADWIND                        =  0x24;
        public static final int TREADMILL_DATA                  =  0x25;
        public static final int WAHOO_TREADMILL_CP              =  0x26;
        public static final int WAHOO_TREADMILL_DATA            =  0x27;
        public static final int WAHOO_KICKR_BIKE_CP             =  0x28;
        public static final int WAHOO_KICKR_BIKE_STATUS         =  0x29;
        public static final int WAHOO_POWER_PEDALS_CP           =  0x2a;
        /**
         * _247 is used as named; its value 0x2b sits between WAHOO_POWER_PEDALS_CP, 0x2a, and
         * WAHOO_ADVANCED_TRAINER_CP, 0x2c.
         */
        public static final int _247                            =  0x2b;
        public static final int WAHOO_ADVANCED_TRAINER_CP       =  0x2c;
        public static final int ANT_STRYD                       =  0x2d;
        public static final int CPM_WAHOO_CP                    =  0x2e;
        public static final int BOLT_SENSOR                     =  0x2f;
        public static final int WAHOO_FIRMWARE_CP               =  0x30;
        /**
         * WAHOO_DFU_CP, 0x31, is the highest code in use.
         */
        public static final int WAHOO_DFU_CP                    =  0x31;
    }
}
