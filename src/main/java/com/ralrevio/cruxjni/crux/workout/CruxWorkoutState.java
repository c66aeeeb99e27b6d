package com.ralrevio.cruxjni.crux.workout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Possible states a workout can be in.
public class CruxWorkoutState {

    /**
     * Never returns null: a null debug name from native code becomes the literal "NULL".
     */
    public static String toString(int state) {
        String str = get_debug_name(state);
        return str == null ? "NULL" : str;
    }

    public static native String get_debug_name(int state);

    public static native boolean is_live(int state);

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutStateEnum {}

    /**
     * These values are passed as plain ints to get_debug_name and is_live, so keep the numbers
     * stable.
     */
    public static final int NONE          = 0; // workout NOT yet started
    public static final int READY         = 1;
    public static final int ACTIVE        = 2; // workout is currently in session
    public static final int PAUSED_USER   = 3; // workout halted by user
    public static final int PAUSED_AUTO   = 4; // workout halted by auto pause
    public static final int IMMINENT      = 5;
    public static final int RECOVERING    = 6;
    public static final int LOW_BATTERY   = 7;
    public static final int UNKNOWN       = 8; // workout state is unknown
}
