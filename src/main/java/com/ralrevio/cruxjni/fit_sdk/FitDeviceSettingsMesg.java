/*
 * Static native accessors for the active time zone (int) and UTC offset (long) of the message
 * behind the proto handle.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitDeviceSettingsMesg {
    static public native int get_active_time_zone(long proto);

    static public native void set_active_time_zone(long proto, int value);

    static public native long get_utc_offset(long proto);

    static public native void set_utc_offset(long proto, long value);

}
