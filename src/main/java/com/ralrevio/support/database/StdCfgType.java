/*
 * Configuration setting types, each tied to a fixed integer code. A static block indexes every
 * constant by code so that stored codes can be turned back into types, and it refuses to load the
 * class if two constants share a code. Each type builds string storage keys from its code,
 * optionally scoped to a numeric profile id, plus a matching key for its last update time.
 * getStdCfgCategory sorts each type into one of the StdCfgCategory groups, and the is* methods
 * mark the zone and unit families.
 */
package com.ralrevio.support.database;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

public enum StdCfgType {

    /**
     * Codes are stable identifiers and need not be contiguous or in declaration order: 3 is
     * unused. Any new constant needs a code not used elsewhere, or class initialisation fails.
     */
    AUTO_LAP_MODE(0),
    AUTO_LAP_DIST(1),
    AUTO_LAP_TIME(2),
    AUTO_PAUSE_SPEED(4),
    DOB(5),
    POWER_FTP(6),
    HEIGHT_CM(7),
    HR_BURN_RATE(8),
    HR_BURST_RATE(9),
    HR_MAX(10),
    HR_RESTING(11),
    HR_ZONE_1_CEIL(12),
    HR_ZONE_2_CEIL(13),
    HR_ZONE_3_CEIL(14),
    HR_ZONE_4_CEIL(15),
    LIFESTYLE(16),
    /**
     * Its code 43 sits out of numeric order; the power zone ceilings run 17 to 20 and then 39 to
     * 41.
     */
    PWR_ZONE_COUNT(43),
    PWR_ZONE_1_CEIL(17),
    PWR_ZONE_2_CEIL(18),
    PWR_ZONE_3_CEIL(19),
    PWR_ZONE_4_CEIL(20),
    PWR_ZONE_5_CEIL(39),
    PWR_ZONE_6_CEIL(40),
    PWR_ZONE_7_CEIL(41),
    SPD_ZONE_1_CEIL(21),
    SPD_ZONE_2_CEIL(22),
    SPD_ZONE_3_CEIL(23),
    SPD_ZONE_4_CEIL(24),
    TIME_FMT(25),
    WEIGHT_HG(27),
    AUTO_UPLOAD_ENABLED(28),
    AUTO_UPLOAD_MASK(59),
    GENDER(84),
    METRIC_SPEED_DISTANCE(31),
    METRIC_ELEVATION(32),
    METRIC_TEMPERATURE(33),
    METRIC_WEIGHT(34),

    EMAIL(36),
    FIRST_NAME(37),
    LAST_NAME(38),

    TODAYS_PLAN_WORLD_TOUR(80),
    WAHOOCLOUD_STAGING_PERMITTED(48),
    WORKOUT_TYPE(45),

    INCLUDE_ZERO_IN_AVG_CADENCE(49),
    INCLUDE_ZERO_IN_AVG_POWER(60),
    FIRST_DAY_OF_WEEK(50),
    AVATAR_PATH(51),
    @Deprecated AUTO_POST_LT_URL_TO_FACEBOOK(52),
    @Deprecated AUTO_POST_LT_URL_TO_TWITTER(53),
    AUTO_POST_LT_URL_TO_EMAILS(54),
    LIVE_TRACKING_ENABLED(55),
    LIVE_TRACK_SHOW_ON_MAP(56),
    DOUBLE_TAP_ACTION(57),
    PLAN_AUTO_LAP_ON_INTERVAL(58),

    PROFILE_IDS(74),
    PROFILE_ID(62),
    PROFILE_NAME(63),

    TARGET_DAILY_STEPS(64),
    TARGET_WEEKLY_BIKE_DISTANCE(65),
    TARGET_DAILY_CALORIES(66),
    TARGET_WEEKLY_RUN_DISTANCE(67),
    TARGET_WEEKLY_SWIM_DISTANCE(68),
    TARGET_WEEKLY_CALORIES(69),
    TARGET_WEEKLY_ACTIVE_TIME(70),
    PROFILE_ID_NEXT(71),

    GPS_OVERRIDE(72),
    WORKOUT_START_COUNTDOWN_SEC(76),
    RADAR_CFG(77),
    PMS_CFG(78),
    PMS_SESSION_INDEX(79),
    LOCALE(81),

    APP_PROFILE(73),
    LOG_LEVEL(47),
    RELEASE_CHANNEL(75),
    TIME_ZONE(82),

    // which clm type services are enabled
    ENABLED_CLM_TYPES(83),

    AUTO_RIVAL_DATA_BROADCAST(85),
    CALIBRATION_RUN(86),

    WORK_REST_CFG(88),
    CRUX_BOLT_TYPE(89), // Crux Bolt type

    RIDER_PROFILE_INDOOR(90),
    RACE_RUNNING_CFG(91),
    CUSTOM_ALERTS_ENABLED(92),
    CLOUD_SUBSCRIPTION_TYPE(93);



    /**
     * Cached because values() returns a new array on each call.
     */
    public static final StdCfgType[] VALUES = StdCfgType.values();

    /**
     * Maps code to constant; SparseArray avoids boxing the int keys.
     */
    private static final SparseArray<StdCfgType> CODE_LOOKUP = new SparseArray<>();

    static {
        for (StdCfgType type : VALUES) {
            // indexOfKey is negative for an absent key, so a hit here means an earlier constant
            // already claimed this code.
            if (CODE_LOOKUP.indexOfKey(type.code) >= 0) {
                throw new AssertionError("Non unique code " + type.code);
            }
            CODE_LOOKUP.put(type.code, type);
        }
    }

    /**
     * Returns null for a code no constant uses, since SparseArray.get gives null for a missing
     * key.
     */
    public static StdCfgType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    private final int code;

    StdCfgType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // 65535 means no profile: the key is the bare code
    public String getKey(int profileId) {
        // For example AUTO_LAP_DIST (code 1) gives "p3-1" for profile 3 and just "1" for profile
        // 65535.
        return ((profileId == 65535) ? ("") : ("p" + profileId + "-")) + code;
    }

    /**
     * Appends a fixed suffix to the same key, so profile 3 and AUTO_LAP_DIST give
     * "p3-1-updateTime".
     */
    public String getUpdateTimeKey(int profileId) {
        return getKey(profileId) + "-updateTime";
    }

    public @StdCfgCategory.StdCfgCategoryEnum
    int getStdCfgCategory() {
        // Every constant currently has a case here; APP_PROFILE types are stored per profile,
        // while USER and APP_MASTER types are not.
        switch (this) {
            case AUTO_LAP_MODE:
            case AUTO_LAP_DIST:
            case AUTO_LAP_TIME:
            case AUTO_PAUSE_SPEED:
            case GPS_OVERRIDE:
            case WORKOUT_START_COUNTDOWN_SEC:
            case PMS_CFG:
            case WORK_REST_CFG:
            case RACE_RUNNING_CFG:
            case CLOUD_SUBSCRIPTION_TYPE:
            case PROFILE_NAME:
            case WORKOUT_TYPE:
                return StdCfgCategory.APP_PROFILE;

            case DOB:
            case POWER_FTP:
            case HEIGHT_CM:
            case HR_BURN_RATE:
            case HR_BURST_RATE:
            case HR_MAX:
            case HR_RESTING:
            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:
            case LIFESTYLE:
            case PWR_ZONE_COUNT:
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
            case SPD_ZONE_1_CEIL:
            case SPD_ZONE_2_CEIL:
            case SPD_ZONE_3_CEIL:
            case SPD_ZONE_4_CEIL:
            case TIME_FMT:
            case WEIGHT_HG:
            case AUTO_UPLOAD_MASK:
            case METRIC_SPEED_DISTANCE:
            case METRIC_ELEVATION:
            case METRIC_TEMPERATURE:
            case METRIC_WEIGHT:
            case EMAIL:
            case FIRST_NAME:
            case LAST_NAME:
            case TODAYS_PLAN_WORLD_TOUR:
            case AUTO_RIVAL_DATA_BROADCAST:
            case WAHOOCLOUD_STAGING_PERMITTED:
            case FIRST_DAY_OF_WEEK:
            case AVATAR_PATH:
            case AUTO_POST_LT_URL_TO_FACEBOOK:
            case AUTO_POST_LT_URL_TO_TWITTER:
            case AUTO_POST_LT_URL_TO_EMAILS:
            case LIVE_TRACKING_ENABLED:
            case LIVE_TRACK_SHOW_ON_MAP:
            case DOUBLE_TAP_ACTION:
            case TARGET_DAILY_STEPS:
            case TARGET_WEEKLY_BIKE_DISTANCE:
            case TARGET_DAILY_CALORIES:
            case TARGET_WEEKLY_RUN_DISTANCE:
            case TARGET_WEEKLY_SWIM_DISTANCE:
            case TARGET_WEEKLY_CALORIES:
            case TARGET_WEEKLY_ACTIVE_TIME:
            case LOCALE:
            case TIME_ZONE:
            case GENDER:
            case CALIBRATION_RUN:
            case RIDER_PROFILE_INDOOR:
                return StdCfgCategory.USER;

            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case INCLUDE_ZERO_IN_AVG_POWER:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case AUTO_UPLOAD_ENABLED:
            case APP_PROFILE:
            case LOG_LEVEL:
            case PROFILE_IDS:
            case RELEASE_CHANNEL:
            case RADAR_CFG:
            case ENABLED_CLM_TYPES:
            case PMS_SESSION_INDEX:
            case PROFILE_ID_NEXT:
            case PROFILE_ID:
            case CRUX_BOLT_TYPE:
            case CUSTOM_ALERTS_ENABLED:
                return StdCfgCategory.APP_MASTER;

            // Reached only by a constant added without a case above; it calls Log.assert_ and then
            // treats the type as USER.
            default:
                Log.assert_(this);
                return StdCfgCategory.USER;
        }
    }

    /**
     * True only for the four heart rate zone ceilings, not for HR_MAX or HR_RESTING.
     */
    public boolean isHrZone() {
        switch (this) {
            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Covers speed/distance, elevation and temperature; METRIC_WEIGHT returns false here.
     */
    public boolean isMetric() {
        switch (this) {
            case METRIC_SPEED_DISTANCE:
            case METRIC_ELEVATION:
            case METRIC_TEMPERATURE:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for all seven power zone ceilings but not for PWR_ZONE_COUNT.
     */
    public boolean isPwrZone() {
        switch (this) {
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
                return true;
            default:
                return false;
        }
    }

}
