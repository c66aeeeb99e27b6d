/*
 * Declares a device configuration capability: listener registration, getters for map tile packs,
 * partition space and config values, and send methods that return a boolean (sendGetRemoteRows
 * returns an Integer). Callers register a Listener subclass and override only the callbacks they
 * need. Three enums map config ids to integer codes and back; two of them use a SparseArray built
 * and checked for duplicates when the enum class loads. The nested classes of int constants,
 * tagged with empty source-retained annotations, name states, actions, modes and bit positions.
 * BMapTilePackStatus is an immutable record of one tile pack that the listener and getters pass
 * around.
 */
package com.ralrevio.connector.capabilities.bolt;

import android.util.SparseArray;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;
import java.util.TimeZone;

/**
 * Everything declared here is either abstract or a constant, so when callbacks fire, and what a
 * send method's boolean result means, is decided by the implementing class.
 */
public interface BoltCfg extends Capability {

    /**
     * Takes a Listener, which is an abstract class rather than an interface, so a listener object
     * cannot also extend some other class.
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);

    // ===========================================================================

    abstract class Listener {

        /**
         * Every callback in Listener has an empty body, so a subclass overrides only what it
         * handles and other events are ignored. This one receives both the new and the previous
         * status; BMapTilePackStatus has only final fields, so a listener can keep either object
         * without it changing later.
         */
        public void onMapTilePackStatus(BMapTilePackStatus tpStatus, BMapTilePackStatus prevTpStatus) {}

        /**
         * state is expected to be one of the BMapTilePackSyncState constants; the marker
         * annotation is empty and source-retained, so nothing checks the value at runtime.
         */
        public void onMapTileSyncStateChanged(@BMapTilePackSyncState.BMapTilePackSyncStateEnum int state) {}

        public void onMapPackVersion(int mapPackVersion) {}

        // ---------------------------------------------------------------------------
        // Routes
        // ---------------------------------------------------------------------------

        public void onRouteInfo(int routeId, byte[] routeInfoData) {}

        public void onSetRouteInfoRsp(int routeId, int result) {}

        // ---------------------------------------------------------------------------
        // Plan
        // ---------------------------------------------------------------------------

        public void onPlanId(int segmentId, CruxPlanId cruxPlanId) {}

        public void onSetPlanIdRsp(int segmentId, int result) {}

        public void onPlanSyncRemoteRequest() {}

        // ---------------------------------------------------------------------------
        // Elemnt config
        // ---------------------------------------------------------------------------

        public void onCompCfg_V1(BCompCfg cfgId, Object value, TimeInstant timestamp) {}

        /**
         * value is typed Object, so its runtime type depends on cfgId and the listener must cast
         * accordingly; unlike onCompCfg_V1, no TimeInstant accompanies it.
         */
        public void onBoltCfg_V1(BBoltCfg cfgId, Object value) {}

        /**
         * Carries antId alongside cfgId, so the same cfgId may be reported several times with
         * different antId values.
         */
        public void onSensorCfg_V1(BSensorCfg cfgId, int antId, Object value) {}

        // ---------------------------------------------------------------------------
        // CruxJSON Display Config
        // ---------------------------------------------------------------------------

        public void onCruxBoltPrefs_V2(int segmentId, CruxBoltPrefs cruxBoltPrefs) {}

        public void onCruxBoltPrefsRsp_V2(int segmentId, int result) {}

        // ---------------------------------------------------------------------------
        // Website Display Config
        // ---------------------------------------------------------------------------

        public void onCruxDisplayCfg_V1(int segmentId, byte[] cruxDisplayCfgJsonBytes) {}

        public void onSetDisplayCfgRsp_V1(int segmentId, int result) {}

        // ---------------------------------------------------------------------------
        // Device Upgrade
        // ---------------------------------------------------------------------------

        public void onUpgradeActionRsp(int action, boolean success) {}

        // ---------------------------------------------------------------------------
        // Partition Info
        // ---------------------------------------------------------------------------

        /**
         * Response to sendGetPartitionInfo.
         */
        public void onPartitionInfoRsp(@BPartitionType.BPartitionTypeEnum int partitionType, long freeSpaceBytes,
                                       long totalSpaceBytes) {}

    }

    // ===========================================================================

    int getNextRequestId();

    Set<Long> getActiveMapTilePackIds();

    /**
     * The returned BMapTilePackStatus has only final fields, so the object never changes after it
     * is returned.
     */
    BMapTilePackStatus getMapTilePackStatus(long tilePackId);

    /**
     * Both space getters take a BPartitionType constant and return a boxed Long; auto-unboxing a
     * null result throws NullPointerException, so test it before doing arithmetic.
     */
    Long getFreeSpaceBytes(@BPartitionType.BPartitionTypeEnum int partitionId);

    Long getTotalSpaceBytes(@BPartitionType.BPartitionTypeEnum int partitionId);

    @BMapTilePackSyncState.BMapTilePackSyncStateEnum int getMapTilePackSyncState();

    /**
     * Boxed like the space getters, so a null result must be checked before it is unboxed into an
     * int.
     */
    Integer getMapPackVersion();

    /**
     * Returns Object, as onBoltCfg_V1 does, so the caller casts based on cfgId.
     */
    Object getBoltCfg(BBoltCfg cfgId);

    Object getCompCfg(BCompCfg cfgId);

    // ---------------------------------------------------------------------------
    // send
    // ---------------------------------------------------------------------------

    boolean sendGetRoutes_V2(int routeId, long rowOffset);

    boolean sendGetRouteInfo(int routeId);

    boolean sendSetRouteInfo(int routeId, byte[] routeInfo);

    boolean sendGetAppCfg_V2(int appCfgId);

    boolean sendGetPlanId(int planId);

    boolean sendSetPlanId(int planId, CruxPlanId cruxPlanId);

    boolean sendGetMapPackVersion();

    boolean sendGetSensorCfg_V1(BSensorCfg cfgId, int antId);

    /**
     * Takes the config as a plain int rather than a BSensorCfg, so the caller must supply the
     * number directly.
     */
    boolean sendGetSensorCfg_V2(int antId, int cfgOrdinal);

    /**
     * Argument order is (antId, cfgId, value), while sendGetSensorCfg_V1 takes (cfgId, antId);
     * both arguments are not ints here, but take care when switching between the two.
     */
    boolean sendSetSensorCfg_V1(int antId, BSensorCfg cfgId, Object value);

    boolean sendGetBoltCfg_V1(BBoltCfg cfgId);

    boolean sendGetCompCfg_V1(BCompCfg cfgId);

    /**
     * @param timestamp non-null only if required {@link BCompCfg#isElemntRequiresTimestamp()}
     */
    boolean sendSetCompCfg_V1(BCompCfg cfgId, Object value, TimeInstant timestamp);

    /**
     * Unlike sendSetCompCfg_V1, this takes no timestamp argument.
     */
    boolean sendSetBoltCfg_V1(BBoltCfg cfgId, Object value);

    boolean sendGetDisplayCfg_V1(int segmentId);

    boolean sendSetDisplayCfg_V1(int segmentId, byte[] cruxJSONDisplayCfg);

    boolean sendSetCruxBoltPrefs_V2(int segmentId, CruxBoltPrefs cruxBoltPrefs);

    boolean sendDownloadMapTilePack(long tilePackId);

    boolean sendDeleteMapTilePack(long tilePackId);

    boolean sendStartMapTilePackSync();

    // ---------------------------------------------------------------------------
    // Device Upgrade
    // ---------------------------------------------------------------------------

    boolean sendUpgradeAction(int action);

    // ---------------------------------------------------------------------------
    // Partition Info
    // ---------------------------------------------------------------------------

    boolean sendGetPartitionInfo(@BPartitionType.BPartitionTypeEnum int partitionType);

    /**
     * The only send method that returns a boxed Integer instead of a boolean; unboxing a null
     * result throws NullPointerException.
     */
    Integer sendGetRemoteRows(int routeId, long rowId);

    // ===========================================================================

    enum BCompCfg {
        /**
         * Each constant carries an int code. Declaration order does not follow code order (DOB is
         * 0x03 but HEIGHT_CM is 0x01), so codes must be mapped through getCode and fromCode, never
         * through ordinal().
         */
        BOLT_TIME(0x17),
        BOLT_TIME_ZONE(0x18),
        BOLT_TIME_INFO(0x2B),

        DOB(0x03),
        HEIGHT_CM(0x01),
        HR_BURN_RATE(0x13),
        HR_BURST_RATE(0x14),
        HR_MAX(0x0D),
        HR_RESTING(0x08),
        HR_ZONE_1_CEIL(0x09),
        HR_ZONE_2_CEIL(0x0A),
        HR_ZONE_3_CEIL(0x0B),
        HR_ZONE_4_CEIL(0x0C),
        LIFESTYLE(0x0F),
        LOCALE(0x06),
        MALE(0x04),
        GENDER(0x3c),
        METRIC_SPEED_DISTANCE(0x05),
        METRIC_ELEVATION(0x23),
        METRIC_TEMPERATURE(0x24),
        METRIC_WEIGHT(0x25),
        PHONE_BATTERY(0x16),
        POWER_FTP(0x07),
        PWR_ZONE_1_CEIL(0x1D),
        PWR_ZONE_2_CEIL(0x1E),
        PWR_ZONE_3_CEIL(0x1F),
        PWR_ZONE_4_CEIL(0x20),
        PWR_ZONE_5_CEIL(0x26),
        PWR_ZONE_6_CEIL(0x27),
        PWR_ZONE_7_CEIL(0x28),
        PWR_ZONE_COUNT(0x2A),
        SPD_ZONE_1_CEIL(0x19),
        SPD_ZONE_2_CEIL(0x1A),
        SPD_ZONE_3_CEIL(0x1B),
        SPD_ZONE_4_CEIL(0x1C),
        TIME_FMT(0x11),
        WEIGHT_HG(0x02),
        FIRST_DAY_OF_WEEK(0x2D),
        AUTO_UPLOAD_MASK(0x2E),
        TARGET_DAILY_STEPS(0x2F),
        TARGET_WEEKLY_BIKE_DISTANCE(0x30),
        TARGET_DAILY_CALORIES(0x31),
        TARGET_WEEKLY_RUN_DISTANCE(0x32),
        TARGET_WEEKLY_SWIM_DISTANCE(0x33),
        TARGET_WEEKLY_CALORIES(0x34),
        TARGET_WEEKLY_ACTIVE_TIME(0x35),
        CALIBRATION_RUN(0x36),
        LOCATION_LAT(0x37),
        LOCATION_LON(0x38),
        PAIRED_ELEMNT_CFG(0x39),
        _247_WEEK_SUMMARY(0x3a),
        TODAYS_PLAN_WORLD_TOUR(0x3b),
        AUTO_RIVAL_DATA_BROADCAST(0x3d),
        LOCATION(0x3e),

        ;

        /**
         * values() returns a new array on every call, so it is cached once here for the static
         * block and for callers.
         */
        public static final BCompCfg[] VALUES = values();
        /**
         * Static fields initialise in textual order after the enum constants, so both VALUES and
         * this empty map exist before the static block below runs. SparseArray keys are plain
         * ints, so no boxing takes place.
         */
        private static final SparseArray<BCompCfg> CODE_LOOKUP = new SparseArray<>();

        static {
            // Each constant is checked before it is inserted. A second constant with the same code
            // finds the key already present (indexOfKey returns >= 0) and throws, which makes
            // class initialisation fail instead of letting put silently replace the first mapping.
            for (BCompCfg cfgId : VALUES) {
                if (CODE_LOOKUP.indexOfKey(cfgId.code) >= 0)
                    throw new AssertionError("Non unique code " + cfgId.code);
                CODE_LOOKUP.put(cfgId.code, cfgId);
            }
        }

        private final int code;

        BCompCfg(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Exactly three ids are modifiable: AUTO_RIVAL_DATA_BROADCAST, POWER_FTP and
         * CALIBRATION_RUN. Every other constant returns false.
         */
        public boolean isElemntModifiable() {
            return this == AUTO_RIVAL_DATA_BROADCAST || this == POWER_FTP || this== CALIBRATION_RUN;
        }

        /**
         * Delegates to isElemntModifiable, so the ids that need a timestamp are the same three.
         * Editing that list also changes which ids need a non-null timestamp in sendSetCompCfg_V1,
         * as its Javadoc describes.
         */
        public boolean isElemntRequiresTimestamp() {
            return isElemntModifiable();
        }

        /**
         * Values 0, 1 and 3 to 7 accept every id and 2 defers to isSupportedByMini. Any other
         * value, for example 8 or -1, is reported through Log.assert_ and returns false.
         */
        public boolean isSupportedBy(int vehicleType) {
            switch (vehicleType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    return true;
                case 2:
                    // ELEMNT MINI supports only a subset
                    return isSupportedByMini();
                default:
                    Log.assert_(vehicleType);
                    return false;
            }
        }

        /**
         * Every current constant appears in one of the two case groups. The trailing assert is
         * therefore reached only by a constant that was added to the enum but not placed here, and
         * such a constant counts as unsupported. For example, LOCALE returns true and POWER_FTP
         * returns false.
         */
        private boolean isSupportedByMini() {
            switch (this) {
                case BOLT_TIME_INFO:
                case DOB:
                case HEIGHT_CM:
                case HR_MAX:
                case HR_RESTING:
                case HR_ZONE_1_CEIL:
                case HR_ZONE_2_CEIL:
                case HR_ZONE_3_CEIL:
                case HR_ZONE_4_CEIL:
                case LOCALE:
                case MALE:
                case METRIC_ELEVATION:
                case METRIC_SPEED_DISTANCE:
                case METRIC_TEMPERATURE:
                case METRIC_WEIGHT:
                case TIME_FMT:
                case WEIGHT_HG:
                    return true;
                case BOLT_TIME:
                case GENDER:
                case HR_BURN_RATE:
                case HR_BURST_RATE:
                case LIFESTYLE:
                case PHONE_BATTERY:
                case PWR_ZONE_1_CEIL:
                case PWR_ZONE_2_CEIL:
                case PWR_ZONE_3_CEIL:
                case PWR_ZONE_4_CEIL:
                case PWR_ZONE_5_CEIL:
                case PWR_ZONE_6_CEIL:
                case PWR_ZONE_7_CEIL:
                case PWR_ZONE_COUNT:
                case SPD_ZONE_1_CEIL:
                case SPD_ZONE_2_CEIL:
                case SPD_ZONE_3_CEIL:
                case SPD_ZONE_4_CEIL:
                case BOLT_TIME_ZONE:
                case FIRST_DAY_OF_WEEK:
                case AUTO_RIVAL_DATA_BROADCAST:
                case CALIBRATION_RUN:
                case POWER_FTP:
                case AUTO_UPLOAD_MASK:
                case _247_WEEK_SUMMARY:
                case TARGET_DAILY_STEPS:
                case TARGET_WEEKLY_BIKE_DISTANCE:
                case TARGET_DAILY_CALORIES:
                case TARGET_WEEKLY_RUN_DISTANCE:
                case TARGET_WEEKLY_SWIM_DISTANCE:
                case TARGET_WEEKLY_CALORIES:
                case TARGET_WEEKLY_ACTIVE_TIME:
                case TODAYS_PLAN_WORLD_TOUR:
                case PAIRED_ELEMNT_CFG:
                case LOCATION_LAT:
                case LOCATION_LON:
                case LOCATION:
                    return false;
            }
            Log.assert_(this);
            return false;
        }

        /**
         * SparseArray.get returns null for a missing key, so an unknown code yields null. For
         * example, fromCode(0x18) gives BOLT_TIME_ZONE and fromCode(0x00) gives null.
         */
        public static BCompCfg fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }
    }

    // ===========================================================================

    enum BBoltCfg {
        /**
         * Uses the same scheme as BCompCfg: a code per constant in no particular order, a cached
         * VALUES array, and a SparseArray lookup that is checked for duplicates at class load.
         */
        SEGMENTS_ENABLED(0x21),
        SEGMENTS_AUTO_PAGE_CHANGE(0x22),
        SEGMENTS_NOTIF_ON_OTHER_PAGES(0x23),
        SEGMENTS_LEDS(0x24),
        SEGMENTS_MUTED(0x25),

        UPGRADE_STATE(0x1c),
        UPGRADE_STATE_ROM(0x5b),
        UPGRADE_DOWNLOAD_PERCENT(0x1d),
        DND_END_TIME(0x1e),
        DND_INTERVAL(0x1f),
        AUTO_LAP_MODE(0x18),
        AUTO_LAP_DIST(0x19),
        AUTO_LAP_TIME(0x1a),
        ALERT_EMAIL(0x0f),
        ALERT_MSG(0x0e),
        ALERT_PHONE(0x0d),
        AUTO_PAUSE_SPEED(0x0c),
        AUTO_SHUTDOWN_DURATION(0x11),
        AUTO_UPLOAD_ENABLED(0x01),
        BACKLIGHT(0x00),
        BACKLIGHT_DURATION_SEC(0x1b),
        BOLT_BATTERY(0x02),
        BOLT_BATTERY_STATUS(0x4a),
        BOLTAPP_VERSION(0x13),
        BUZZ_MARIO(0x0b),
        BUZZ_NAV(0x0a),
        BUZZ_NOTIF(0x09),
        BUZZ_WORKOUT(0x08),
        FIRST_RUN_STATE(0x17),
        FOLLOW_WITH_HEADING(0x20),
        KICKR_MODE_OVERRIDE_ALLOWED(0x14),
        LED_MODE(0x04),
        LED_MODE_OVERRIDE(0x15),
        MUTE(0x12),
        TOP_LED_NAV(0x07),
        TOP_LED_NOTIF(0x06),
        TOP_LED_WORKOUT(0x05),
        ZOOM_MIN_LEVEL(0x16),
        WORKOUT_TYPE(0x26),
        USER_OUTDOOR_MODE(0x27),
        PAGE_DEFN(0x29),
        WIFI_NW_COUNT(0x2A),
        INCLUDE_ZERO_IN_AVG_CADENCE(0x2B),
        INCLUDE_ZERO_IN_AVG_POWER(0x31),
        PLANS_NOTIF_ON_OTHER_PAGES(0x2C),
        PLANS_BUZZER(0x2D),
        PLANS_LEDS(0x2E),
        SEGMENTS_DURING_PLAN(0x2F),
        PLAN_AUTO_LAP_ON_INTERVAL(0x30),
        PROFILE_IDS(0x32),
        PROFILE_ID(0x33),
        PROFILE_NAME(0x34),
        DISPLAY_CFG(0x35),
        WATCHFACE_CFG(0x39),
        POOL_LENGTH_CM(0x3a),
        THEME_COLOR(0x3b),
        ENABLED_CLM_TYPES(0x62),
        PROFILE_ID_NEXT(0x3F),
        GPS_OVERRIDE(0x40),

        ENABLE_OPTICAL_HR(0x41),

        RUNNING_MODE(0x43),
        RACE_LENGTH(0x44),
        TRACK_LENGTH(0x45),

        AUTO_UPDATE(0x38),

        LAST_INTERACTION_TIME_SEC(0x46),

        AUTO_SET_ENABLED(0x48),

        SERIAL_NUMBER(0x4b),
        AUTO_REROUTE(0x4c),

        ALARM_NOTIF_TYPE(0x4e),
        SOUNDS_MASK(0x4f),
        VIBRATIONS_MASK(0x50),
        DND_MASK(0x53),
        SCHEDULED_DND_START_TIME_MIN(0x51),
        SCHEDULED_DND_END_TIME_MIN(0x52),

        RADAR_CFG(0x54),

        PMS_CFG(0x55),
        PMS_SESSION_INDEX(0x56),

        BODY_POSITION(0x57),

        SPECIALIZED_AUTH_KEY(0x58),
        SPECIALIZED_STAGING_URL(0x59),

        GPS_POS_ASSIST_VALID(0x5a),

        GPS_POS_ASSIST_DATA_REQ(0x60),
        BOLTAPP_WSM_MULTISPORT_ENABLED(0x5c),

        APP_PROFILE(0x42),

        LOG_LEVEL(0x5d),
        RELEASE_CHANNEL(0x5e),
        _247_MASK(0x5f),

        WORKOUT_PAGE_COLOR_MODE(0x61),

        BUTTON_SQUEEZE_CONFIG(0x63),

        DISPLAY_CFG_HIDE_TITLES(0x64),

        WORK_REST_CFG(0x65),
        WORK_REST_AUTO_LAP_ON_INTERVAL(0x66),

        PLAN_SYNC_STATUS(0x67),
        RACE_RUNNING_CFG(0x68),

        CUSTOM_ALERTS_ENABLED(0x6a),
        CUSTOM_ALERTS_PLANNED_WORKOUT_ENABLED(0x6b),
        LEDS_MASK(0x6c),
        ;

        public static final BBoltCfg[] VALUES = values();
        private static final SparseArray<BBoltCfg> CODE_LOOKUP = new SparseArray<>();

        static {
            for (BBoltCfg cfgId : VALUES) {
                // The duplicate check works as it does in BCompCfg, but here the AssertionError
                // text does not include the code value.
                if (CODE_LOOKUP.indexOfKey(cfgId.code) >= 0)
                    throw new AssertionError("Non unique code");
                CODE_LOOKUP.put(cfgId.code, cfgId);
            }
        }

        private final int code;

        BBoltCfg(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Five ids return true: APP_PROFILE, RELEASE_CHANNEL, LOG_LEVEL, ENABLED_CLM_TYPES and
         * PLAN_SYNC_STATUS. All others return false.
         */
        public boolean isOfflineModifiable() {
            return (this == APP_PROFILE || this == RELEASE_CHANNEL || this == LOG_LEVEL || this == ENABLED_CLM_TYPES || this == PLAN_SYNC_STATUS);
        }

        /**
         * Uses the same vehicleType split as BCompCfg.isSupportedBy. The two switches are separate
         * copies, so a newly accepted value must be added to both for both enums to accept it.
         */
        public boolean isSupportedBy(int vehicleType) {
            switch (vehicleType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    return true;
                case 2:
                    // ELEMNT MINI supports only a subset
                    return isSupportedByMini();
                default:
                    Log.assert_(vehicleType);
                    return false;
            }
        }

        /**
         * Works as an allow-list. The fourteen listed ids return true, and every other id falls
         * out of the switch to false without an assert. A newly added constant is therefore
         * unsupported for vehicleType 2 until it is listed here.
         */
        private boolean isSupportedByMini() {
            switch (this) {
                case AUTO_LAP_DIST:
                case AUTO_LAP_MODE:
                case AUTO_LAP_TIME:
                case AUTO_PAUSE_SPEED:
                case AUTO_SHUTDOWN_DURATION:
                case PAGE_DEFN:
                case BOLT_BATTERY:
                case BOLTAPP_VERSION:
                case DISPLAY_CFG:
                case DND_END_TIME:
                case DND_INTERVAL:
                case ALERT_EMAIL:
                case ALERT_MSG:
                case ALERT_PHONE:
                    return true;
            }
            return false;
        }

        /**
         * Like BCompCfg.fromCode, this returns null for an unknown code. For example, 0x00 gives
         * BACKLIGHT and 0x03 gives null.
         */
        public static BBoltCfg fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }
    }

    // ===========================================================================

    interface BBoltTimeInfo {

        /**
         * Exposes the time together with two zone forms, an offset in seconds and a
         * java.util.TimeZone, which a reader can use independently of each other.
         */
        TimeInstant getTime();

        int getTimeZoneOffsetSec();

        TimeZone getTimeZone();
    }

    // ===========================================================================

    enum BSensorCfg {
        /**
         * Codes are not in declaration order (WHEEL_CIRC_MM is 0x0 but is listed second), and
         * there is no lookup table or duplicate check; fromCode scans VALUES instead.
         */
        DISPLAY_NAME(0x1),
        WHEEL_CIRC_MM(0x0),
        WHEEL_CIRC_AUTO_CAL(0x2),
        FRONT_GEAR_CFG(0x3),
        REAR_GEAR_CFG(0x4),
        CRANK_LENGTH_M(0x5),
        SENSOR_LOCATION(0x6),
        CTF_OFFSET_HZ(0x7),
        ODOMETER_M(0x9),
        CHARGE_COUNT(0xa),
        ;

        public static final BSensorCfg[] VALUES = values();

        private final int code;

        BSensorCfg(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans the ten constants in declaration order and returns the first whose code matches,
         * or null if none does. For example, 0x9 gives ODOMETER_M and 0x8 gives null.
         */
        public static BSensorCfg fromCode(int code) {
            for (BSensorCfg cfg : VALUES) {
                if (cfg.code == code) return cfg;
            }
            return null;
        }
    }

    // ===========================================================================

    class BMapTilePackSyncState {

        public static final int NOT_SYNCED         = 0;
        public static final int SYNC_IN_PROGRESS   = 1;
        public static final int SYNCED             = 2;

        /**
         * A value outside 0 to 2, for example 3, falls out of the switch, is reported through
         * Log.assert_, and renders as "ERR".
         */
        public static String toString(@BMapTilePackSyncStateEnum int state) {
            switch (state) {
                case NOT_SYNCED:
                    return "NOT_SYNCED";
                case SYNC_IN_PROGRESS:
                    return "SYNC_IN_PROGRESS";
                case SYNCED:
                    return "SYNCED";
            }
            Log.assert_(state);
            return "ERR";
        }

        /**
         * This annotation has no members and is dropped at compile time, so it documents which
         * ints a parameter expects without restricting them.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface BMapTilePackSyncStateEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BMapTilePackState {

        /**
         * The states from 0x00 to 0x05 are contiguous; the two REQUESTED_ values sit apart at 0x64
         * and 0x65.
         */
        public static final int NONE = 0x00;
        public static final int SAVED = 0x01;
        public static final int FAILED = 0x02;
        public static final int DOWNLOADING = 0x03;
        public static final int QUEUED = 0x04;
        public static final int LOADING = 0x05;

        public static final int REQUESTED_DOWNLOAD = 0x64;
        public static final int REQUESTED_DELETE = 0x65;

        /**
         * The default branch is written first, but Java matches case labels regardless of where
         * they appear, so only unlisted values reach it and return "ERR".
         */
        public static String toString(@BMapTilePackStateEnum int state) {
            switch (state) {
                default: {
                    Log.assert_(state);
                    return "ERR";
                }
                case NONE:
                    return "NONE";
                case SAVED:
                    return "SAVED";
                case FAILED:
                    return "FAILED";
                case DOWNLOADING:
                    return "DOWNLOADING";
                case QUEUED:
                    return "QUEUED";
                case LOADING:
                    return "LOADING";
                case REQUESTED_DOWNLOAD:
                    return "REQUESTED_DOWNLOAD";
                case REQUESTED_DELETE:
                    return "REQUESTED_DELETE";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface BMapTilePackStateEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BMapAction {

        public static final int GET_ALL_STATUSES = 0x00;
        public static final int FINISHED_GET_ALL_STATUSES = 0x01;
        public static final int DOWNLOAD = 0x02;
        public static final int DELETE = 0x03;
        public static final int STATUS = 0x04;
        public static final int MAP_PACK_VERSION = 0x05;
        public static final int CANCEL_DOWNLOAD = 0x06;

        /**
         * Follows the same pattern as BMapTilePackState.toString: listed actions return their
         * name, and anything else is reported and returns "ERR".
         */
        public static String toString(@BMapActionEnum int action) {
            switch (action) {
                default: {
                    Log.assert_(action);
                    return "ERR";
                }
                case GET_ALL_STATUSES:
                    return "GET_ALL_STATUSES";
                case FINISHED_GET_ALL_STATUSES:
                    return "FINISHED_GET_ALL_STATUSES";
                case DOWNLOAD:
                    return "DOWNLOAD";
                case DELETE:
                    return "DELETE";
                case STATUS:
                    return "STATUS";
                case MAP_PACK_VERSION:
                    return "MAP_PACK_VERSION";
                case CANCEL_DOWNLOAD:
                    return "CANCEL_DOWNLOAD";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface BMapActionEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BPartitionType {

        public static final int APP_DATA_DIR = 0x01;
        public static final int MAPS_DIR = 0x02;

        /**
         * Only 0x01 and 0x02 have names; for example, 0x00 is reported through Log.assert_ and
         * returns "ERR".
         */
        public static String toString(@BPartitionTypeEnum int partitionType) {
            switch (partitionType) {
                default: {
                    Log.assert_(partitionType);
                    return "ERR";
                }
                case APP_DATA_DIR:
                    return "APP_DATA_DIR";
                case MAPS_DIR:
                    return "MAPS_DIR";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface BPartitionTypeEnum {
        }
    }

    class BDndMaskBits {
        /**
         * These are bit positions, not mask values. MASTER_TOGGLE is 0 and SCHEDULED_DND_ENABLED
         * is 3, which as a mask would equal VIBRATIONS | NOTIFICATIONS, so each must be shifted to
         * form a bit. For example, 1 << SCHEDULED_DND_ENABLED gives 8.
         */
        public static final int MASTER_TOGGLE = 0x0;
        public static final int VIBRATIONS = 0x1;
        public static final int NOTIFICATIONS = 0x2;
        public static final int SCHEDULED_DND_ENABLED = 0x3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BDndMaskBitsEnum {
        }
    }

    class BVibrationsMaskBits {
        /**
         * These are also bit positions, from 0 to 6. For example, 1 << PLANNED_WORKOUT gives 64.
         */
        public static final int MASTER_TOGGLE = 0x0;
        public static final int WORKOUT = 0x1;
        public static final int SMART_NOTIFICATIONS = 0x2;
        public static final int SYSTEM_ALERTS = 0x3;
        public static final int ALARMS = 0x4;
        public static final int WORK_REST = 0x5;
        public static final int PLANNED_WORKOUT = 0x6;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BVibrationsMaskBitsEnum {
        }
    }

    class BWorkoutPageColorMode {
        /**
         * These are plain values, not bits; AUTO is the distinct value 2 and not a combination of
         * DARK and LIGHT.
         */
        public static final int DARK = 0x0;
        public static final int LIGHT = 0x1;
        public static final int AUTO = 0x2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BWorkoutPageColorModeEnum {
        }
    }

    class BRnnrSqueezeButtonCfg {
        /**
         * Exactly one of three values.
         */
        public static final int BOTTOM_LEFT_BOTTOM_RIGHT = 0x0;
        public static final int BOTTOM_LEFT_TOP_RIGHT = 0x1;
        public static final int TOP_LEFT_BOTTOM_RIGHT = 0x2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BRnnrSqueezeButtonCfgEnum {
        }
    }

    class B247SensorMaskBits {
        /**
         * These are bit positions from 0 to 4. For example, a mask with HR and STEPS both set is
         * (1 << 0) | (1 << 1) = 3.
         */
        public static final int ENABLE_247_HR = 0x0;
        public static final int ENABLE_247_STEPS = 0x1;
        public static final int ENABLE_247_SLEEP = 0x2;
        public static final int ENABLE_247_ENERGY_ESTIMATOR = 0x3;
        public static final int ENABLE_247_ELEVATION = 0x4;

        @Retention(RetentionPolicy.SOURCE)
        public @interface B247SensorMaskBitsEnum {
        }
    }

    class BLedsMaskBits {
        /**
         * A single bit position; 1 << CUSTOM_ALERTS gives 1.
         */
        public static final int CUSTOM_ALERTS = 0x0;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BLedsMaskBitsEnum {
        }
    }

    class BSoundsMaskBits {
        /**
         * Shares names and positions 0 to 6 with BVibrationsMaskBits, except that position 2 is
         * NOTIFICATIONS here and SMART_NOTIFICATIONS there. It also adds CUSTOM_ALERTS at position
         * 7, so 1 << 7 = 128 has no counterpart in the vibrations set.
         */
        public static final int MASTER_TOGGLE = 0x0;
        public static final int WORKOUT = 0x1;
        public static final int NOTIFICATIONS = 0x2;
        public static final int SYSTEM_ALERTS = 0x3;
        public static final int ALARMS = 0x4;
        public static final int WORK_REST = 0x5;
        public static final int PLANNED_WORKOUT = 0x6;
        public static final int CUSTOM_ALERTS = 0x7;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BSoundsMaskBitsEnum {
        }
    }

    /**
     * All fields are final and are set only in the constructor, so an instance never changes after
     * it is created.
     */
    class BMapTilePackStatus {

        private final long tilePackId;
        private final int state;
        private final byte progress;
        private final int version;
        /**
         * A boxed Long that may be null; toString prints -1 in that case.
         */
        private final Long sizeOnDiskBytes;

        /**
         * version comes before progress in the parameter list, while the fields are declared the
         * other way round; both are not ints, but check the order when adding arguments.
         */
        public BMapTilePackStatus(long tilePackId, @BMapTilePackState.BMapTilePackStateEnum int state, int version,
                                  byte progress, Long sizeOnDiskBytes) {
            this.tilePackId = tilePackId;
            this.state = state;
            this.progress = progress;
            this.version = version;
            this.sizeOnDiskBytes = sizeOnDiskBytes;
        }

        public byte getProgress() {
            return progress;
        }

        public Long getSizeOnDiskBytes() {
            return sizeOnDiskBytes;
        }

        public @BMapTilePackState.BMapTilePackStateEnum int getState() {
            return state;
        }

        public long getTilePackId() {
            return tilePackId;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Returns true for FAILED, DOWNLOADING, QUEUED and LOADING, and false for NONE, SAVED and
         * both REQUESTED_ states. Any other value is reported through Log.assert_ and also returns
         * false.
         */
        public boolean isActive() {
            switch (state) {
                default: {
                    Log.assert_(state);
                    return false;
                }

                case BMapTilePackState.NONE:
                case BMapTilePackState.SAVED:
                    return false;

                case BMapTilePackState.FAILED:
                case BMapTilePackState.DOWNLOADING:
                case BMapTilePackState.QUEUED:
                case BMapTilePackState.LOADING:
                    return true;

                case BMapTilePackState.REQUESTED_DOWNLOAD:
                case BMapTilePackState.REQUESTED_DELETE:
                    return false;
            }
        }

        /**
         * Only SAVED counts; a pack in REQUESTED_DELETE is not saved by this test.
         */
        public boolean isSaved() {
            return (state == BMapTilePackState.SAVED);
        }

        @Override
        public String toString() {
            // Uses integer division by 1000, not 1024. For example, 2,500,999 bytes prints as
            // 2500, and a null size prints as -1.
            long sizeOnDiskKb = (sizeOnDiskBytes != null) ? sizeOnDiskBytes / 1000 : -1;
            return "BMapTilePackStatus [" +
                    "id=" + tilePackId + ' ' +
                    BMapTilePackState.toString(state) + ' ' +
                    "version=" + version + ' ' +
                    "progress=" + progress + '%' + ' ' +
                    "sizeOnDiskKb=" + sizeOnDiskKb +
                    ']';
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BBatteryStatus {

        /**
         * Three plain values, not bits.
         */
        public static final int UNKNOWN = 0x00;
        public static final int CHARGING = 0x01;
        public static final int DISCHARGING = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BBatteryStatusEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BLedMode {

        /**
         * Each mode is a separate value from 0 to 6, not a bit that can be combined.
         */
        public static final int OFF = 0x00;
        public static final int SPD_COMPARE = 0x01;
        public static final int PWR_COMPARE = 0x02;
        public static final int HR_COMPARE = 0x03;
        public static final int SPD_ZONE = 0x04;
        public static final int PWR_ZONE = 0x05;
        public static final int HR_ZONE = 0x06;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BLedModeEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BLedModeOverride {

        /**
         * The override values 0 to 2 are independent of the BLedMode values, even though both use
         * 0 for OFF.
         */
        public static final int OFF = 0x00;
        public static final int SEGMENTS_AHEAD_BEHIND = 0x01;
        public static final int PLANNED_WORKOUT = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BLedModeOverrideEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BFirstRunState {

        public static final int NOT_DONE = 0x00;
        public static final int COMPLETE = 0x01;

        /**
         * Only COMPLETE (1) returns true; NOT_DONE and any unlisted value return false.
         */
        public static boolean isComplete(@BFirstRunStateEnum int state) {
            return state == COMPLETE;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface BFirstRunStateEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BAlarmNotifType {
        /**
         * Numerically, SOUND_AND_VIBRATION equals SOUND_ONLY | VIBRATION_ONLY (1 | 2 = 3), and
         * NONE is 0.
         */
        public static final int NONE = 0x00;
        public static final int SOUND_ONLY = 0x01;
        public static final int VIBRATION_ONLY = 0x02;
        public static final int SOUND_AND_VIBRATION = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BAlarmNotifTypeEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BBodyPosition {
        /**
         * UNKNOWN is 0, and UNSPECIFIED_WRIST, at 3, is a separate value.
         */
        public static final int UNKNOWN = 0x00;
        public static final int LEFT_WRIST = 0x01;
        public static final int RIGHT_WRIST = 0x02;
        public static final int UNSPECIFIED_WRIST = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface BBodyPositionEnum {
        }
    }

    @SuppressWarnings("WeakerAccess")
    class BBacklightCfg {
        public static final int ON = 0x00;
        public static final int BUTTON = 0x01;
        public static final int OFF = 0x02;
        public static final int AUTO = 0x03;

        /**
         * Unlike the other toString helpers, this takes an unannotated int, and an unlisted value
         * returns a text that includes the number rather than "ERR". For example, 7 is reported
         * through Log.assert_ and returns "UNKNOWN_7".
         */
        public static String toString(int backlight) {
            switch (backlight) {
                default: {
                    Log.assert_(backlight);
                    return "UNKNOWN_" + backlight;
                }
                case ON:
                    return "ON";
                case BUTTON:
                    return "BUTTON";
                case OFF:
                    return "OFF";
                case AUTO:
                    return "AUTO";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface BBacklightCfgEnum {
        }
    }
}
