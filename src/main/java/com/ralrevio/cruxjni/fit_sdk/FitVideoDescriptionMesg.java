/*
 * Static native get and set calls for an int message count and an int message index, each
 * addressed by a long handle passed to native code.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitVideoDescriptionMesg {
    native public static int get_message_count(long handle);
    native public static int get_message_index(long handle);
    native public static void set_message_count(long handle, int x);
    native public static void set_message_index(long handle, int x);
}
