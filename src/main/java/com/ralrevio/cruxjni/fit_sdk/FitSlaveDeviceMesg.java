/*
 * Static native get and set calls for two int fields, each record named by a long handle that is
 * passed straight to native code.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitSlaveDeviceMesg {
    native public static int get_manufacturer(long handle);
    native public static int get_product(long handle);
    native public static void set_manufacturer(long handle, int x);
    native public static void set_product(long handle, int x);
}
