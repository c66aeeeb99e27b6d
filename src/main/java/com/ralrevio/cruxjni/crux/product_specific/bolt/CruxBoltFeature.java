/*
 * Lists integer feature codes and two static native queries that report whether a device supports
 * one of them. A caller picks a constant here and passes it with a device code to is_supported,
 * together with a native config handle and an int version, or to is_supported_str, together with a
 * version string and an int. No Java state is kept and the answer comes wholly from native code;
 * the CruxBoltFeatureEnum annotation only lets lint catch int arguments that aren't one of the
 * listed constants.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux features.
 */
public class CruxBoltFeature {
    /**
     * Source retention keeps this annotation for lint and the compiler only and drops it at
     * runtime, so an unlisted int such as 43 still reaches native code if the warning is ignored.
     * Only membership in this list counts, not its order, so a new feature needs both a constant
     * below and an entry here or lint will flag its uses.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
        value = {
            CruxBoltFeature.MAP_ROTATE,
            CruxBoltFeature.SWITCH_TO_WIFI,
            CruxBoltFeature.SEGMENTS,
            CruxBoltFeature.REMOTE_UPGRADE,
            CruxBoltFeature.LED_PWR_ZONE,
            CruxBoltFeature.NEW_FIELDS_1_5,
            CruxBoltFeature.NEW_FIELDS_GEAR_MOXY,
            CruxBoltFeature.NEW_FIELDS_TORQUE,
            CruxBoltFeature.WIFI,
            CruxBoltFeature.SEND_ROUTE,
            CruxBoltFeature.RENAME_REMOTE_SENSOR,
            CruxBoltFeature.NEW_FIELDS_RELATIVE_EFFORT,
            CruxBoltFeature.NEW_FIELDS_TYRE_PRESSURE,
            CruxBoltFeature.NEW_FIELDS_VI,
            CruxBoltFeature.PLANNED_WORKOUTS,
            CruxBoltFeature.CFG_SYNC_V2,
            CruxBoltFeature.MAP_TILE_UPGRADE,
            CruxBoltFeature.CFG_PROFILES,
            CruxBoltFeature.ROUTES,
            CruxBoltFeature.MAP_PACKS,
            CruxBoltFeature.PIONEER_PM,
            CruxBoltFeature.WHEEL_CIRC_AUTO_CALIBRATION,
            CruxBoltFeature.BTLE_FWU,
            CruxBoltFeature.POI,
            CruxBoltFeature.ON_BOARD_ROUTING,
            CruxBoltFeature.MAP_PAGE_ELEVATION,
            CruxBoltFeature.BTLE_ROUTE_SYNC,
            CruxBoltFeature.BTLE_GPS_EPO,
            CruxBoltFeature.BTLE_LOGS,
            CruxBoltFeature.LEV,
            CruxBoltFeature.BTLE_GPS_SONY_LLE,
            CruxBoltFeature.BTLE_WORKOUT_DATA_V2,
            CruxBoltFeature.ANGI,
            CruxBoltFeature.FILE_INFO_CRC32,
            CruxBoltFeature.WATCH_SUPPORT_MODE,
            CruxBoltFeature.SMS_V2,
            CruxBoltFeature.RUN_DYNAMICS,
            CruxBoltFeature.NEW_FIELDS_WEATHER,
            CruxBoltFeature.BTLE_247_FIT_TRANSFER,
            CruxBoltFeature.ON_BOARD_ROUTING_ELEVATION,
            CruxBoltFeature.BTLE_PLAN_SYNC,
            CruxBoltFeature.NEW_FIELDS_ZONE_COLORED,
            CruxBoltFeature.WORK_REST_TIMER,
            CruxBoltFeature.RACE_RUNNING,
            CruxBoltFeature.STRYD_POD,
            CruxBoltFeature.BTLE_GLUCOSE,
            CruxBoltFeature.FIND_MY_DEVICE,
            CruxBoltFeature.CUSTOM_ALERTS,
            CruxBoltFeature.WORKOUT_SNAP_PAGE,
            CruxBoltFeature.SLEEP_TRACKING,
            CruxBoltFeature.MAP_WATCH,
            CruxBoltFeature.MAP_PAN_AND_ZOOM,
            CruxBoltFeature.RESTING_HEART_RATE,
            CruxBoltFeature.HEART_RATE_VARIABILITY,
            CruxBoltFeature.LAP_SWIM_KICK_DRILL
        }
    )
    public @interface CruxBoltFeatureEnum {}
    /**
     * These numbers, not the names, are what native code receives as the feature argument, so
     * renumbering a constant changes which feature gets checked.
     */
    public static final int MAP_ROTATE = 0;
    public static final int SWITCH_TO_WIFI = 1;
    public static final int SEGMENTS = 2;
    public static final int REMOTE_UPGRADE = 3;
    public static final int LED_PWR_ZONE = 4;
    public static final int NEW_FIELDS_1_5 = 5;
    public static final int NEW_FIELDS_GEAR_MOXY = 6;
    public static final int NEW_FIELDS_TORQUE = 7;
    public static final int WIFI = 8;
    public static final int SEND_ROUTE = 9;
    public static final int RENAME_REMOTE_SENSOR = 10;
    public static final int NEW_FIELDS_RELATIVE_EFFORT = 11;
    public static final int NEW_FIELDS_TYRE_PRESSURE = 12;
    public static final int NEW_FIELDS_VI = 13;
    public static final int PLANNED_WORKOUTS = 14;
    public static final int CFG_SYNC_V2 = 15;
    public static final int MAP_TILE_UPGRADE = 16;
    public static final int CFG_PROFILES = 17;
    public static final int ROUTES = 18;
    public static final int MAP_PACKS = 19;
    public static final int PIONEER_PM = 20;
    public static final int WHEEL_CIRC_AUTO_CALIBRATION = 21;
    public static final int BTLE_FWU = 22;
    public static final int POI = 23;
    public static final int ON_BOARD_ROUTING = 24;
    public static final int MAP_PAGE_ELEVATION = 25;
    public static final int BTLE_ROUTE_SYNC = 26;
    public static final int BTLE_GPS_EPO = 27;
    public static final int BTLE_LOGS = 28;
    public static final int LEV = 29;
    public static final int BTLE_GPS_SONY_LLE = 30;
    public static final int BTLE_WORKOUT_DATA_V2 = 31;
    public static final int ANGI = 32;
    public static final int FILE_INFO_CRC32 = 33;
    public static final int WATCH_SUPPORT_MODE = 34;
    public static final int SMS_V2 = 35;
    /**
     * BTLE_247_FIT_TRANSFER is 36 and RUN_DYNAMICS 37 even though the annotation lists them the
     * other way round; the numbers here are what count.
     */
    public static final int BTLE_247_FIT_TRANSFER = 36;
    public static final int RUN_DYNAMICS = 37;
    public static final int NEW_FIELDS_WEATHER = 38;
    /**
     * Likewise BTLE_PLAN_SYNC is 39 and ON_BOARD_ROUTING_ELEVATION 40, the reverse of their
     * annotation order.
     */
    public static final int BTLE_PLAN_SYNC = 39;
    public static final int ON_BOARD_ROUTING_ELEVATION = 40;
    public static final int NEW_FIELDS_ZONE_COLORED = 41;
    public static final int WORK_REST_TIMER = 42;
    /**
     * No constant uses 43, so the codes jump from WORK_REST_TIMER at 42 to RACE_RUNNING at 44.
     */
    public static final int RACE_RUNNING = 44;
    /**
     * BTLE_GLUCOSE is 45 and STRYD_POD 46, again the reverse of their order in the annotation.
     */
    public static final int BTLE_GLUCOSE = 45;
    public static final int STRYD_POD = 46;
    public static final int FIND_MY_DEVICE = 47;
    public static final int CUSTOM_ALERTS = 48;
    public static final int WORKOUT_SNAP_PAGE = 49;
    public static final int SLEEP_TRACKING = 50;
    public static final int MAP_WATCH = 51;
    public static final int MAP_PAN_AND_ZOOM = 52;
    public static final int RESTING_HEART_RATE = 53;
    public static final int HEART_RATE_VARIABILITY = 54;
    /**
     * This is the highest code; with 43 unused, the 55 constants cover 0 to 55, so the constant
     * count and the highest code differ.
     */
    public static final int LAP_SWIM_KICK_DRILL = 55;

    /**
     * Return true if supported.
     */
    public static native boolean is_supported(
        int device,
        @CruxBoltFeatureEnum
        int feature,
        long cfg,
        int version
    );

    /**
     * Takes the same device and feature codes as is_supported but replaces the native config
     * handle and int version with a version string and a second int; it is a separate native entry
     * point, and neither query calls the other from Java.
     */
    public static native boolean is_supported_str(
        int device,
        @CruxBoltFeatureEnum
        int feature,
        String version1,
        int version2
    );
}
