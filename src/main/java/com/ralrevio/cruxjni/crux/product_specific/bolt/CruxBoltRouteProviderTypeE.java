/*
 * Lists route provider codes as ints, checked only by lint through a source-retained IntDef;
 * CruxBoltRoute.createWrapper applies this annotation to its route_type.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxBoltRouteProviderTypeE {

    /**
     * Codes are sparse and not declared in numeric order, so treat them as keys, never as array
     * indexes or loop bounds.
     */
    public static class CruxBoltRouteProviderType {
        public static final int STRAVA = 8;
        public static final int KOMOOT = 18;
        public static final int RIDE_WITH_GPS = 11;
        public static final int WAHOO_PARSE = 10;
        public static final int WAHOO = 12;
        public static final int WAHOO_TMP = 13;
        public static final int SINGLE_TRACKS = 32;
        public static final int MTB_PROJECT = 33;
        public static final int ASSET = 1001;
        public static final int BBS_RACE = 1002;
        public static final int BBS_COURSE = 1003;
        public static final int EXT_FOLDER = 1004;
        public static final int NONE = 65535;

        @IntDef({STRAVA, KOMOOT, RIDE_WITH_GPS, WAHOO_PARSE, WAHOO, WAHOO_TMP,
                SINGLE_TRACKS, MTB_PROJECT, ASSET, BBS_RACE, BBS_COURSE, EXT_FOLDER,
                NONE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRouteProviderTypeEnum {
        }
    }
}
