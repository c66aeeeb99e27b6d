/*
 * Static native get and set pairs for the 13 fields of a body measurement record, each call taking
 * the record's long handle. The class holds no state, so values live only on the native side and
 * are read or written there in whatever order the caller chooses. A native method with no loaded
 * implementation throws UnsatisfiedLinkError on its first call.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitWeightScaleMesg {
    native public static int get_active_met(long handle);
    native public static int get_basal_met(long handle);
    native public static int get_bone_mass(long handle);
    native public static int get_metabolic_age(long handle);
    native public static int get_muscle_mass(long handle);
    native public static int get_percent_fat(long handle);
    native public static int get_percent_hydration(long handle);
    native public static int get_physique_rating(long handle);
    /**
     * Timestamp is the only long field here. The other twelve getters and their setters use int.
     */
    native public static long get_timestamp(long handle);
    native public static int get_user_profile_index(long handle);
    native public static int get_visceral_fat_mass(long handle);
    native public static int get_visceral_fat_rating(long handle);
    native public static int get_weight(long handle);
    /**
     * The setters pass x through with no range check in Java. For example, a negative percent_fat
     * reaches native code unchanged.
     */
    native public static void set_active_met(long handle, int x);
    native public static void set_basal_met(long handle, int x);
    native public static void set_bone_mass(long handle, int x);
    native public static void set_metabolic_age(long handle, int x);
    native public static void set_muscle_mass(long handle, int x);
    native public static void set_percent_fat(long handle, int x);
    native public static void set_percent_hydration(long handle, int x);
    native public static void set_physique_rating(long handle, int x);
    native public static void set_timestamp(long handle, long x);
    native public static void set_user_profile_index(long handle, int x);
    native public static void set_visceral_fat_mass(long handle, int x);
    native public static void set_visceral_fat_rating(long handle, int x);
    native public static void set_weight(long handle, int x);
}
