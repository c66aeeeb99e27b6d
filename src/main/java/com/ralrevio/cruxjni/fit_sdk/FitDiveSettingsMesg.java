/*
 * Static native accessor pair for the heart rate source field.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitDiveSettingsMesg {
    static public native int get_heart_rate_source(long proto);

    static public native void set_heart_rate_source(long proto, int value);

}
