/*
 * Static native get and set calls for two int fields, high value and message index, each addressed
 * by a long handle that native code receives unchanged.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitSpeedZoneMesg {
    native public static int get_high_value(long handle);
    native public static int get_message_index(long handle);
    native public static void set_high_value(long handle, int x);
    native public static void set_message_index(long handle, int x);
}
