/*
 * Static native getters and setters for an activity message's fields. Each one takes the proto
 * handle as its first argument and holds no state in Java, so every read or write goes straight to
 * native code.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitActivityMesg {
    /**
     * The local timestamp and the plain timestamp are separate fields with separate accessors, and
     * nothing in Java links one to the other.
     */
    static public native long get_local_timestamp(long proto);

    static public native void set_local_timestamp(long proto, long value);

    static public native long get_timestamp(long proto);

    static public native void set_timestamp(long proto, long value);

    static public native long get_total_timer_time(long proto);

    static public native void set_total_timer_time(long proto, long value);

    static public native int get_num_sessions(long proto);

    static public native void set_num_sessions(long proto, int value);

    static public native int get_type(long proto);

    static public native void set_type(long proto, int value);

    static public native int get_event(long proto);

    static public native void set_event(long proto, int value);

    static public native int get_event_type(long proto);

    static public native void set_event_type(long proto, int value);

    static public native int get_event_group(long proto);

    static public native void set_event_group(long proto, int value);

}
