/*
 * Collects static native lookups that turn FIT enum values and related codes into strings, with
 * one method for each code family. There is no instance, handle or state, so any method can be
 * called at any time without creating an object.
 */
package com.ralrevio.cruxjni.crux.fit;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxFitStrings {

    
    // Every lookup takes a plain int, so the caller must pass a value from the matching family;
    // the Java side does not check it.
    public static native String get_extended_device_info(int info);
    public static native String get_FIT_ACTIVITY(int value);
    public static native String get_FIT_ANT_NETWORK(int network);
    public static native String get_FIT_BATTERY_STATUS(int status);
    public static native String get_FIT_BODY_LOCATION(int location);
    public static native String get_FIT_DISPLAY_MEASURE(int measure);
    public static native String get_FIT_EVENT_TYPE(int event_type);
    public static native String get_FIT_EVENT(int event);
    public static native String get_FIT_FILE(int file);
    public static native String get_FIT_LAP_TRIGGER(int value);
    public static native String get_FIT_LENGTH_TYPE_str(int type);
    public static native String get_FIT_MANUFACTURER(int manufacturer);
    public static native String get_FIT_SESSION_TRIGGER(int trigger);
    public static native String get_FIT_SIDE(int side);
    public static native String get_FIT_SOURCE_TYPE(int source);
    public static native String get_FIT_SPORT(int sport);
    public static native String get_FIT_SUB_SPORT(int sub_sport);
    public static native String get_FIT_SWIM_STROKE_str(int stroke);
    public static native String get_FIT_TIMER_TRIGGER(int trigger);
    public static native String get_track_cfg_type(int track_cfg_type);
    public static native String get_wahoo_custom_num_mesg_edit_type(int type);
    public static native String get_wahoo_custom_num_mesg_general_workout_type(int type);
    // The only lookup that takes two ints: a message number and a field number together select the
    // string.
    public static native String get_wahoo_custom_num_mesg_value_sub_type(int mesgNum, int fieldNum);
    public static native String get_wahoo_custom_num_mesg_value_type(int wahoo_custom_num_mesg_value_type);
    public static native String get_workout_gnss_aiding_and_fix(int value);
    public static native String get_workout_type(int value);
    
}
