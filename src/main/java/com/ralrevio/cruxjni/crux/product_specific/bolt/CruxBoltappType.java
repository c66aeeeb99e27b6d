/*
 * Defines a second set of device codes that does not line up with CruxBoltType: only the codes 0,
 * 1 and 255 match, and a constant numbered 3 here carries 5 there, so map between the two
 * explicitly.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxBoltappType {
    public static final int ELEMNT = 0;
    public static final int BOLT = 1;
    public static final int ROAM = 2;
    public static final int BOLT_2 = 3;
    public static final int ROAM_1_1 = 4;
    public static final int ROAM_2= 5;
    public static final int UNKNOWN = 255;


    @IntDef({ELEMNT, BOLT, ROAM, BOLT_2, ROAM_1_1, ROAM_2, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltappTypeEnum {
    }
}
