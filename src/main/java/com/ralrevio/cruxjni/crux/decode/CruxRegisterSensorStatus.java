/*
 * Integer codes for the result of registering a sensor: 0 failed, 1 success, 2 already registered.
 * The marker annotation is kept only in source, so at run time these are plain ints.
 */
package com.ralrevio.cruxjni.crux.decode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxRegisterSensorStatus {
    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxRegisterSensorStatusEnum {}
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int ALREADY_REGISTERED = 2;
}
