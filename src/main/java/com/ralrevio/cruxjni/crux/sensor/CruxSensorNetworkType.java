/*
 * Int constants for sensor network kinds, plus toString, which asks native code for a debug
 * string.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Convenience class for java interop
 */
@Keep
public class CruxSensorNetworkType {

    // _ CruxSensorNetworkType.hpp constants __________________________________________________________________________________

    public static final int BTLE = 0;
    public static final int ANT = 1;
    public static final int GPS = 2;
    public static final int SIM = 3;
    public static final int INTERNAL = 4;
    public static final int ANT_SHIMANO = 5;
    public static final int ANT_PIONEER = 6;
    public static final int WFTNP = 7;
    /**
     * With SOURCE retention the annotation exists only for lint and compile-time checks; at run
     * time any int can be passed.
     */
    @IntDef({ BTLE, ANT, GPS, SIM, INTERNAL, ANT_SHIMANO, ANT_PIONEER, WFTNP })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorNetworkTypeEnum {
    }

    /**
     * A null from get_debug_string becomes the text NULL, so callers always get a non-null String.
     */
    public static String toString(int sensor_network_type) {
        String rval = get_debug_string(sensor_network_type);
        if (rval != null) {
            return rval;
        } else {
            return "NULL";
        }

    }

    // _ CruxSensorNetworkType.hpp Method java wrapper natives _____________________________________________________________________

    public static native String get_debug_string(int sensor_type);

}
