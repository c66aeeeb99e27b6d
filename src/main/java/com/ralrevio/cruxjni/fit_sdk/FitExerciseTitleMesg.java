/*
 * Static native accessors for an exercise title message's category, name and message index, all
 * exchanged as int through the proto handle.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitExerciseTitleMesg {
    static public native int get_exercise_category(long proto);

    static public native void set_exercise_category(long proto, int value);

    static public native int get_exercise_name(long proto);

    static public native void set_exercise_name(long proto, int value);

    static public native int get_message_index(long proto);

    static public native void set_message_index(long proto, int value);

}
