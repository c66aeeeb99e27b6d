/*
 * Static native get and set calls for an int message index and an int version, each addressed by a
 * long handle given to native code.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitSoftwareMesg {
    native public static int get_message_index(long handle);
    native public static int get_version(long handle);
    native public static void set_message_index(long handle, int x);
    native public static void set_version(long handle, int x);
}
