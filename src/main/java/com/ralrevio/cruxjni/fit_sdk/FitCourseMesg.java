/*
 * Static native accessors for a course message's sport field (int) and capabilities field (long),
 * reached through the proto handle.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitCourseMesg {
    static public native int get_sport(long proto);

    static public native void set_sport(long proto, int value);

    static public native long get_capabilities(long proto);

    static public native void set_capabilities(long proto, long value);

}
