/*
 * Stroke-type codes for lint-checked int parameters; UNKNOWN is 255, not 0, so an int field left
 * at zero reads as DRILL.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The actual stroke type */
public class CruxSwimStrokeType {

    public static final int UNKNOWN = 255;

    public static final int DRILL = 0;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNKNOWN, DRILL})
    public @interface CruxSwimStrokeTypeEnum {
    }
}
