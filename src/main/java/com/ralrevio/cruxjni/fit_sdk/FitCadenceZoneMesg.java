/*
 * Static native accessors for a cadence zone message's high value and message index, reached
 * through the proto handle.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitCadenceZoneMesg {
    static public native int get_high_value(long proto);

    static public native void set_high_value(long proto, int value);

    static public native int get_message_index(long proto);

    static public native void set_message_index(long proto, int value);

}
