/*
 * Static native lookups that turn integer codes for workout types, workout type groups, units,
 * months and days of the week into strings, with a short variant for every kind except units. No
 * Java state is involved. Each call goes straight to native code, so the library providing these
 * functions must be loaded before the first call.
 */
package com.ralrevio.cruxjni.crux.localise;

public class CruxLocaliseUtils {
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native String get_string_for_workout_type(
        int workout_type /* workout_type */);
    
    public static native String get_string_for_workout_type_short(
        int workout_type /* workout_type */);
    
    public static native String get_string_for_workout_type_group(
        int workout_type_group /* workout_type_group */);
    
    public static native String get_string_for_workout_type_group_short(
        int workout_type_group /* workout_type_group */);
    
    public static native String get_string_for_units(
        int units /* units */);
    
    /**
     * The month is passed as a raw int in the native ios_month_t numbering, and nothing here
     * converts from any other calendar numbering.
     */
    public static native String get_string_for_month(
        int month /* ios_month_t */);
    
    public static native String get_string_for_month_short(
        int month /* ios_month_t */);
    
    public static native String get_string_for_day_of_week(
        int day /* ios_day_of_week_t */);
    
    public static native String get_string_for_day_of_week_short(
        int day /* ios_day_of_week_t */);
}
