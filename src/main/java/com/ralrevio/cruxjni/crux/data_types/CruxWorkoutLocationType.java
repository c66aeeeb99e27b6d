/*
 * Location codes for lint-checked int parameters; INDOOR is 0 and UNKNOWN is 255, so an int left
 * at zero reads as INDOOR rather than unknown.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Indoor or Outdoor */
public class CruxWorkoutLocationType {

    public static final int INDOOR = 0;

    public static final int OUTDOOR = 1;

    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({INDOOR, OUTDOOR, UNKNOWN})
    public @interface CruxWorkoutLocationTypeEnum {
    }
}
