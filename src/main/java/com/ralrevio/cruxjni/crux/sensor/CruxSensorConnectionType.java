/*
 * Names the connection kind codes, 0x00 for UNKNOWN up to 0x03 for GENERIC, as plain ints with a
 * source-only marker annotation.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorConnectionType {
    public static final int UNKNOWN = 0x00;
    public static final int BTLE = 0x01;
    public static final int ANT = 0x02;
    public static final int GENERIC = 0x03;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorConnectionTypeEnum {}
}
