/*
 * Integer codes for kinds of decode processor, numbered 0 to 2. The marker annotation is
 * source-retained, so any int can still be passed at run time.
 */
package com.ralrevio.cruxjni.crux.decode.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxDecodeProcessorType {
    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxDecodeProcessorTypeEnum {}
    public static final int PRESSURE = 0;
    public static final int PWR = 1;
    public static final int TORQUE_EFFECT = 2;
}
