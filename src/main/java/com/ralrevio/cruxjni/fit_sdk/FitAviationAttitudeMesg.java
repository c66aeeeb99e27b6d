/*
 * Static native getters and setters for this message's timestamp and millisecond timestamp, keyed
 * by the proto handle, in the same shape as FitAccelerometerDataMesg.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitAviationAttitudeMesg {
    static public native long get_timestamp(long proto);

    static public native int get_timestamp_ms(long proto);

    static public native void set_timestamp(long proto, long value);

    static public native void set_timestamp_ms(long proto, int value);

}
