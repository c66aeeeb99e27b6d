package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Feature ids are passed unchanged to native is_supported, so each value must match the native
 * numbering. Renumbering breaks every check.
 */
public class CruxBoltFeature {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltFeatureEnum {

    }

    public static final int MAP_ROTATE = 0;


    public static final int SWITCH_TO_WIFI = 1; // Wifi xfer of ride data (GPS, workout samples, etc)
    public static final int SEGMENTS = 2; // Compatibility with on-board segments

    public static final int REMOTE_UPGRADE = 3; // Over-the-air upgrade features
    public static final int LED_PWR_ZONE = 4;
    public static final int NEW_FIELDS_1_5 = 5;
    public static final int NEW_FIELDS_GEAR_MOXY = 6; // New fields (Gear, SmO2)
    public static final int NEW_FIELDS_TORQUE = 7; // New fields (Torque)

    public static final int WIFI = 8; // Wifi xfer of latest .fit files
    public static final int SEND_ROUTE = 9; // Send route file to on-board bolt
    public static final int RENAME_REMOTE_SENSOR = 10; // Rename remote sensor

    public static final int NEW_FIELDS_RELATIVE_EFFORT = 11; // New relative effort fields
    public static final int NEW_FIELDS_TYRE_PRESSURE = 12; // New tyre pressure fields
    public static final int NEW_FIELDS_VI = 13; // new field for variability index

    public static final int PLANNED_WORKOUTS = 14; // Supports BT services for planned workouts

    public static final int CFG_SYNC_V2 = 15; // Supports Crux native config sync

    public static final int MAP_TILE_UPGRADE = 16; // Support tile delta upgrades inside firmware upgrade

    public static final int CFG_PROFILES = 17; // Supports a set of config profile keys

    /**
     * Values are not in numeric order here (ROUTES is 18, MAP_PACKS is 19). Several numbers have
     * no constant, such as 37, 38, 41, 43, 49-51, 53 and 54.
     */
    public static final int MAP_PACKS = 19; // Supports category pack downloads from cloud

    public static final int ROUTES = 18; // Supports BT route from cloud
    public static final int PIONEER_PM = 20; // Supports Pioneer powermeter
    public static final int WHEEL_CIRC_AUTO_CALIBRATION = 21; // Supports wheel circumference auto calibration

    public static final int BTLE_FWU = 22; // Send firmware upgrade over BTLE
    public static final int POI = 23; // Supports Points of Interest fetch
    public static final int ON_BOARD_ROUTING = 24; // Supports ON_BOARD_ROUTING device capability
    public static final int MAP_PAGE_ELEVATION = 25; // Supports BTLE based elevation fetching from cloud
    public static final int BTLE_ROUTE_SYNC = 26; // Supports route sync from cloud over BTLE
    public static final int BTLE_GPS_EPO = 27; // Supports GPS EPO transfer from cloud over BTLE
    public static final int BTLE_LOGS = 28; // Supports log transfers over BTLE
    public static final int LEV = 29; // Supports Light Electric Vehicle mode
    public static final int BTLE_GPS_SONY_LLE = 30; // Supports SONY LLE GPS transfer from cloud over BTLE
    public static final int BTLE_WORKOUT_DATA_V2 = 31; // Supports V2 of service to send activity workout data over BTLE
    public static final int ANGI = 32; // Supports ANGI feature
    public static final int FILE_INFO_CRC_32 = 33; // CRC-32 in file info over BTLE
    public static final int WATCH_SUPPORT_MODE = 34; // Supports watch mode
    public static final int SMS_V2 = 35; // V2 SMS functionality
    public static final int BTLE_247_FIT_TRANSFER = 36; // 24x7 .fit transfer over BTLE
    public static final int BTLE_PLAN_SYNC = 39;  // Supports planned workout sync from cloud over BTLE
    public static final int ON_BOARD_ROUTING_ELEVATION = 40;  // Supports ON_BOARD_ROUTING elevation
    public static final int WORK_REST_TIMER = 42; // Supports work/rest timer
    public static final int RACE_RUNNING = 44; // Supports Running workout races over BTLE
    public static final int BTLE_GLUCOSE = 45; // Supports Glucose Measurement over BTLE
    public static final int STRYD_POD = 46; // Supports STRYD POD
    public static final int FIND_MY_DEVICE = 47; // Supports FindMyDevice which helps user to locate the bolt when out of reach
    public static final int CUSTOM_ALERTS = 48; // Supports completely custom Notifications and Alerts
    /**
     * CruxBoltAppMapType checks this to choose VTM_WITH_PAN_ZOOM over VTM for bolt types 5 and 7.
     */
    public static final int MAP_PAN_AND_ZOOM = 52; // Supports navigation map pan and zoom functionality
    public static final int LAP_SWIM_KICK_DRILL = 55; // Supports LAP_SWIM_KICK_DRILL

    /**
     * Returns false for every feature when the native library cannot be loaded, so callers must
     * treat false as "unsupported or unknown" rather than a definite no.
     */
    public static boolean isSupported(@CruxBoltFeatureEnum int feature,
                                      int boltType, int hwVersion, int swVersion) {
        if (!CruxObject.checkLoadCrux()) return false;
        return is_supported(feature, boltType, hwVersion, swVersion);
    }

    private static native boolean is_supported(@CruxBoltFeatureEnum int feature,
                                               int boltType, int hwVersion, int swVersion);
}
