/*
 * Exposes one native calculation of day length from date and position.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxSunrise {
    
    public static native int day_length(int year, int year_day, int timezone,
            double latitude, double longitude, int altitude);
}
