/*
 * Static native getters and setters for a course point message, reached through the proto handle.
 * The timestamp and distance travel as long, while position and the remaining fields travel as
 * int.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitCoursePointMesg {
    static public native long get_timestamp(long proto);

    static public native void set_timestamp(long proto, long value);

    /**
     * Latitude and longitude are separate int fields written by two calls, and no conversion of
     * their units happens in Java.
     */
    static public native int get_position_lat(long proto);

    static public native void set_position_lat(long proto, int value);

    static public native int get_position_long(long proto);

    static public native void set_position_long(long proto, int value);

    static public native long get_distance(long proto);

    static public native void set_distance(long proto, long value);

    static public native int get_type(long proto);

    static public native void set_type(long proto, int value);

    static public native int get_favorite(long proto);

    static public native void set_favorite(long proto, int value);

    static public native int get_message_index(long proto);

    static public native void set_message_index(long proto, int value);

}
