/*
 * Static native get and set calls for the int sport and sub-sport fields, each addressed by a long
 * handle passed to native code.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitSportMesg {
    native public static int get_sport(long handle);
    native public static int get_sub_sport(long handle);
    native public static void set_sport(long handle, int x);
    native public static void set_sub_sport(long handle, int x);
}
