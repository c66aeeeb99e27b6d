package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * No state uses 0, so an int left at its zero default is not one of these states.
 */
public class CruxValueState {
    public static final int KNOWN = 1;       // there's real data there
    public static final int NO_WORKOUT = 2;  // there's no workout in progress, so there couldn't
    // possibly be valid values
    public static final int NONSENSE = 3;    // there's a workout in progress, but
    // data isn't appropriate
    public static final int NOT_SOURCED = 4; // there's no (reasonable) data source for this value
    public static final int WAITING = 5;     // data has not yet arrived

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KNOWN, NO_WORKOUT, NONSENSE, NOT_SOURCED, WAITING})
    public @interface CruxValueStateEnum {
    }
}
