/*
 * Integer plan-type codes, plus an annotation kept only in source to mark int values drawn from
 * them.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanType {
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanTypeEnum {}
    
    public static final int UNKNOWN = 255;
    public static final int STRUCTURED_WORKOUT = 0;
    public static final int STRUCTURED_WORKOUT_FTP_TEST = 1;
    public static final int CUSTOM_ALERT_LIST = 2;
}
