/*
 * Static native lookups with no state or handle: per-data priority values for a product type, and
 * a comparison of two product types for one data_type.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.Keep;

/**
 * Convenience class for java interop
 */
@Keep
public class CruxSensorPreferred {

    // _ CruxSensorPreferred.hpp Method java wrapper natives _____________________________________________________________________

    public static native boolean compare_supported(int data_type);
    /**
     * Every argument is a plain int without an IntDef annotation, so lint does not check it
     * against CruxSensorProductType values.
     */
    public static native int compare(int product_type_lhs, int product_type_rhs, int data_type);
    public static native int get_priority_cadence(int product_type);
    public static native int get_priority_calories(int product_type);
    public static native int get_priority_distance(int product_type);
    public static native int get_priority_elevation(int product_type);
    public static native int get_priority_heartrate(int product_type);
    public static native int get_priority_power(int product_type);
    public static native int get_priority_run_dynamics(int product_type);
}
