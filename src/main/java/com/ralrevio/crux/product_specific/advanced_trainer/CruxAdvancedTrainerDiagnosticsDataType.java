/*
 * Integer codes for the advanced trainer's diagnostics data type, with 0xFF as NONE.
 */
package com.ralrevio.crux.product_specific.advanced_trainer;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAdvancedTrainerDiagnosticsDataType {

    public static final int ROLLR = 0;
    public static final int NONE = 0xFF;

    /**
     * Source-retention IntDef, so lint can check int parameters annotated with it against these
     * two codes.
     */
    @IntDef({
            ROLLR,
            NONE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAdvancedTrainerDiagnosticsDataTypeEnum {
    }

}
