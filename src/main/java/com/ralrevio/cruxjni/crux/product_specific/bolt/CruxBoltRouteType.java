/*
 * Defines route-kind codes and turns any int code into its name string.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxBoltRouteType {
    /**
     * NONE is 255 and lies outside the IntDef list below, yet toString still names it.
     */
    public static final int NONE = 255;
    public static final int NO_ROUTE = 0;

    public static final int ROUTE_ID = 1;
    public static final int ROUTE_ID_REVERSED = 2;
    public static final int RETRACE_TO_START = 4;
    public static final int REROUTE_TO_START = 5;
    public static final int ROUTE_TO_LOCATION = 7;
    public static final int AUTO_ROUTE_TO_ROUTE_START = 8;
    public static final int AUTO_ROUTE_BACK_TO_ROUTE = 9;

    /**
     * Values skip 3 and 6, so the set cannot be treated as a contiguous range.
     */
    @IntDef({NO_ROUTE, ROUTE_ID, ROUTE_ID_REVERSED, RETRACE_TO_START,
            REROUTE_TO_START, ROUTE_TO_LOCATION, AUTO_ROUTE_TO_ROUTE_START,
            AUTO_ROUTE_BACK_TO_ROUTE})

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltRouteTypeEnum {
    }

    /**
     * Matches the exact code, NONE included; any other value, such as 3 or 6, falls to the default
     * and yields UNKNOWN_3 or UNKNOWN_6, so the result is never null.
     */
    public static String toString(int routeType) {
        switch (routeType) {
            case NONE: return "NONE";
            case NO_ROUTE: return "NO_ROUTE";
            case ROUTE_ID: return "ROUTE_ID";
            case ROUTE_ID_REVERSED: return "ROUTE_ID_REVERSED";
            case RETRACE_TO_START: return "RETRACE_TO_START";
            case REROUTE_TO_START: return "REROUTE_TO_START";
            case ROUTE_TO_LOCATION: return "ROUTE_TO_LOCATION";
            case AUTO_ROUTE_TO_ROUTE_START: return "AUTO_ROUTE_TO_ROUTE_START";
            case AUTO_ROUTE_BACK_TO_ROUTE: return "AUTO_ROUTE_BACK_TO_ROUTE";
            default: return "UNKNOWN_" + routeType;
        }
    }
}
