/*
 * Static native getters and setters for an event message, reached through the proto handle, with
 * no state held in Java. The timestamp and data fields use long, while data16, the scores, the
 * event codes and the gear fields use int.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitEventMesg {
    static public native long get_timestamp(long proto);

    static public native void set_timestamp(long proto, long value);

    /**
     * data and data16 are distinct fields with separate accessors, and writing one does not update
     * the other from Java.
     */
    static public native long get_data(long proto);

    static public native void set_data(long proto, long value);

    static public native int get_data16(long proto);

    static public native void set_data16(long proto, int value);

    static public native int get_score(long proto);

    static public native void set_score(long proto, int value);

    static public native int get_opponent_score(long proto);

    static public native void set_opponent_score(long proto, int value);

    static public native int get_event(long proto);

    static public native void set_event(long proto, int value);

    static public native int get_event_type(long proto);

    static public native void set_event_type(long proto, int value);

    static public native int get_event_group(long proto);

    static public native void set_event_group(long proto, int value);

    /**
     * Gear state is held in four int fields, a number and a value for front and for rear, each set
     * by its own call.
     */
    static public native int get_front_gear_num(long proto);

    static public native void set_front_gear_num(long proto, int value);

    static public native int get_front_gear(long proto);

    static public native void set_front_gear(long proto, int value);

    static public native int get_rear_gear_num(long proto);

    static public native void set_rear_gear_num(long proto, int value);

    static public native int get_rear_gear(long proto);

    static public native void set_rear_gear(long proto, int value);

}
