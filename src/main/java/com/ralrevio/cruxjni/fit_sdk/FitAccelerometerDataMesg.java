/*
 * Static native getters and setters for a message's timestamp and millisecond timestamp, addressed
 * by the proto handle, with no state kept in Java.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitAccelerometerDataMesg {
    static public native long get_timestamp(long proto);

    static public native int get_timestamp_ms(long proto);

    static public native void set_timestamp(long proto, long value);

    static public native void set_timestamp_ms(long proto, int value);

}
