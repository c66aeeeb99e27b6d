/*
 * Names the battery level codes as int constants; UNKNOWN sits at 255, well outside the 0 to 2
 * range of the other levels.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorBatteryLevel {

    public static final int CRITICAL = 0;
    public static final int LOW = 1;
    public static final int GOOD = 2;
    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorBatteryLevelEnum {
    }

}
