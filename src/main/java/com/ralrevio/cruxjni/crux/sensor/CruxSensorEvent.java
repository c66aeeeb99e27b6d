/*
 * Names sensor event codes 0x00 to 0x16 as ints and turns a code into readable text through native
 * code, with toString as a Java-side guard around that lookup.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorEvent {

    public static final int CONNECTION_STATE_CHANGED = 0x00;
    public static final int AVAILABILITY_CHANGED = 0x01;
    public static final int SPINDOWN = 0x02;
    public static final int MANUAL_ZERO = 0x03;
    public static final int NEW_CAPABILITY = 0x04;
    public static final int DEVICE_INFO = 0x05;
    public static final int BATTERY = 0x06;
    public static final int CRANK_LENGTH = 0x07;
    public static final int RADAR = 0x08;
    public static final int LEV = 0x09;
    public static final int TRAINER = 0x0A;
    public static final int MOXY = 0x0B;
    public static final int SHIFTING = 0x0C;
    public static final int TICKRX = 0x0D;
    public static final int HEADWIND = 0x0E;
    public static final int TREADMILL = 0x0F;
    public static final int KICKR_BIKE = 0x10;
    public static final int POWER_PEDALS = 0x11;
    public static final int ADVANCED_TRAINER = 0x12;
    public static final int STRYD = 0x13;
    public static final int KICKR_CONFIG = 0x14;
    public static final int FWU = 0x15;
    public static final int BOLT_SENSOR = 0x16;

    /**
     * Any null from get_debug_string is replaced by the literal text NULL, so the result can be
     * concatenated or logged without a null check; a non-null string passes through unchanged.
     */
    public static String toString(int event) {
        String str = get_debug_string(event);
        return (str == null) ? "NULL" : str;
    }


    static public native String get_debug_string(int event);

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorEventEnum {}

}
