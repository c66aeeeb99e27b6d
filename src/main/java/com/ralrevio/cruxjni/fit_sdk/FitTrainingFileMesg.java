/*
 * Static native get and set pairs for six fields of one record, each call taking the record's long
 * handle first. No state is kept in Java, so reads and writes go straight to native code in
 * whatever order the caller makes them.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitTrainingFileMesg {
    native public static int get_manufacturer(long handle);
    native public static int get_product(long handle);
    /**
     * Serial number, time created and timestamp are declared long. Manufacturer, product and type
     * use int.
     */
    native public static long get_serial_number(long handle);
    native public static long get_time_created(long handle);
    native public static long get_timestamp(long handle);
    native public static int get_type(long handle);
    native public static void set_manufacturer(long handle, int x);
    native public static void set_product(long handle, int x);
    native public static void set_serial_number(long handle, long x);
    native public static void set_time_created(long handle, long x);
    native public static void set_timestamp(long handle, long x);
    native public static void set_type(long handle, int x);
}
