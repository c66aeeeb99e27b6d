/*
 * Static native accessors for two long-valued fields, workouts_supported and
 * connectivity_supported, on the message behind the proto handle.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitCapabilitiesMesg {
    static public native long get_workouts_supported(long proto);

    static public native void set_workouts_supported(long proto, long value);

    static public native long get_connectivity_supported(long proto);

    static public native void set_connectivity_supported(long proto, long value);

}
