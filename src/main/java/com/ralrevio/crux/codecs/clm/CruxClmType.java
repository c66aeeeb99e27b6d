/*
 * Defines the integer codes that identify each CLM record type and maps every code back to its
 * constant's name for logging. It also declares a source-only annotation that lets lint check that
 * int parameters hold one of these codes. The codes run 0x0000 to 0x0002, then 0x0008 to 0x003F
 * with no gaps, plus two sentinels at the top of the 16-bit range. A new type must be added in
 * three places, the constant, its toString case and the IntDef list, or toString will treat it as
 * unknown and lint will flag its callers.
 */
package com.ralrevio.crux.codecs.clm;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxClmType {

    /**
     * 0x0000 to 0x0002 are followed by a gap: codes 0x0003 to 0x0007 have no constant, so toString
     * sends them to its default branch.
     */
    public static final int EXAMPLE = 0x0000;
    public static final int TRACK = 0x0001;
    public static final int KB_MDU = 0x0002;
    /**
     * From here the codes rise by one with no gaps up to 0x003F (63), so the next free value is
     * 0x0040.
     */
    public static final int NMEA_RAW = 0x0008;
    /**
     * The NMEA_SUMMARY versions are not adjacent: V1 is 0x0009, V2 0x0020, V3 0x0026 and V4
     * 0x0027, so a version cannot be worked out from the code by arithmetic.
     */
    public static final int NMEA_SUMMARY_V1 = 0x0009;
    public static final int FW_KC_EVT_TRAINER_MODE = 0x000A;
    public static final int FW_COMMON_SYSTEM_PERIODIC = 0x000B;
    public static final int FW_COMMON_HAL_I2C_PERIODIC = 0x000C;
    public static final int FW_COMMON_HAL_I2C_EVT_ERROR = 0x000D;
    public static final int KB_SHIFTER_MGR_PERIODIC = 0x000E;
    public static final int KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT = 0x000F;
    public static final int KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON = 0x0010;
    public static final int KB_APP_TILT_PERIODIC = 0x0011;
    public static final int KB_APP_TILT_EVT_MDU_FEEDBACK = 0x0012;
    public static final int KB_APP_ODOMETER_PERIODIC = 0x0013;
    public static final int KB_MDU_COMMS_PERIODIC = 0x0014;
    public static final int BATTERY_SUMMARY = 0x0015;
    public static final int RIVAL_POWER_MGT_SUMMARY = 0x0016;
    public static final int RIVAL_BATTERY_LOGGING_EVT = 0x0017;
    public static final int NORDIC_SENSOR_HUB_ACCEL = 0x0018;
    public static final int NORDIC_SENSOR_HUB_PRESSURE = 0x0019;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG = 0x001A;
    public static final int NORDIC_SENSOR_HUB_HR_METRICS = 0x001B;
    public static final int NORDIC_SENSOR_HUB_ERROR = 0x001C;
    public static final int TIME_STAMP = 0x001D;
    public static final int PHILIPS_VSO_CONFIG = 0x001E;
    public static final int CALIBRATION_RUN = 0x001F;
    public static final int NMEA_SUMMARY_V2 = 0x0020;
    public static final int NORDIC_SENSOR_HUB_ACCEL_VSO = 0x0021;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_VSO = 0x0022;
    public static final int FW_COMMON_DRV_HEART_RATE_EVT = 0x0023;
    public static final int TICKR_APP_SYSTEM_EVENTS_PERIODIC = 0x0024;
    public static final int NORDIC_SENSOR_HUB_PEDOMETER = 0x0025;
    public static final int NMEA_SUMMARY_V3 = 0x0026;
    public static final int NMEA_SUMMARY_V4 = 0x0027;
    public static final int KICKR_SPINDOWN_MGR_EVT_ASR_DATA = 0x0028;
    public static final int NMEA_SONY_ADV_NMEA = 0x0029;
    public static final int NMEA_SONY_FFT = 0x002A;
    /**
     * The _247 variants (0x002B to 0x002F) are separate codes from their plain counterparts, such
     * as NORDIC_SENSOR_HUB_ACCEL at 0x0018, and each one has its own toString case.
     */
    public static final int NORDIC_SENSOR_HUB_ACCEL_247 = 0x002B;
    public static final int NORDIC_SENSOR_HUB_HR_METRICS_247 = 0x002C;
    public static final int PHILIPS_VSO_CONFIG_247 = 0x002D;
    public static final int NORDIC_SENSOR_HUB_ACCEL_VSO_247 = 0x002E;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_VSO_247 = 0x002F;
    public static final int PP_TELEMETRY_DATA_CALIBRATION_EVT = 0x0030;
    public static final int PP_TELEMETRY_DATA_PERIODIC = 0x0031;
    public static final int PP_TELEMETRY_DATA_ON_CHANGE_EVT = 0x0032;
    public static final int RUN_TRACK_CALIBRATION = 0x0033;
    public static final int FW_COMMON_DRV_HEART_ECG_EVT = 0x0034;
    public static final int WORKOUT_PLAN_INFO = 0x0035;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_V2 = 0x0036;
    public static final int WORKOUT_RACE_RUN_CFG = 0x0037;
    public static final int NORDIC_SENSOR_HUB_PPG_SETTINGS_V3 = 0x0038;
    public static final int NORDIC_SENSOR_HUB_PPG_V3 = 0x0039;
    public static final int SLEEP_247_PHILLIPS_START = 0x003A;
    public static final int SLEEP_247_PHILLIPS_END = 0x003B;
    public static final int SLEEP_247_PHILLIPS_SAMPLE = 0x003C;
    public static final int BLOB_PART = 0x003D;
    public static final int RAW_PACKET_ANT = 0x003E;
    public static final int RAW_PACKET_BTLE = 0x003F;

    /**
     * The two sentinels are 0xFFFE (65534) and 0xFFFF (65535), the top of an unsigned 16-bit range
     * and far above the regular codes, so new types can keep growing upward without meeting them.
     */
    public static final int INVALID = 0xFFFE;
    public static final int RESERVED = 0xFFFF;

    /**
     * Returns the constant's own name for each known code. Java rejects duplicate case labels, so
     * giving two listed constants the same value makes this switch fail to compile, which catches
     * accidental reuse of a code.
     */
    public static String toString(@CruxClmTypeEnum int clm_type) {
        switch(clm_type) {
            case EXAMPLE: return "EXAMPLE";
            case TRACK: return "TRACK";
            case KB_MDU: return "KB_MDU";
            case NMEA_RAW: return "NMEA_RAW";
            case NMEA_SUMMARY_V1: return "NMEA_SUMMARY_V1";
            case FW_KC_EVT_TRAINER_MODE: return "FW_KC_EVT_TRAINER_MODE";
            case FW_COMMON_SYSTEM_PERIODIC: return "FW_COMMON_SYSTEM_PERIODIC";
            case FW_COMMON_HAL_I2C_PERIODIC: return "FW_COMMON_HAL_I2C_PERIODIC";
            case FW_COMMON_HAL_I2C_EVT_ERROR: return "FW_COMMON_HAL_I2C_EVT_ERROR";
            case KB_SHIFTER_MGR_PERIODIC: return "KB_SHIFTER_MGR_PERIODIC";
            case KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT: return "KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT";
            case KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON: return "KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON";
            case KB_APP_TILT_PERIODIC: return "KB_APP_TILT_PERIODIC";
            case KB_APP_TILT_EVT_MDU_FEEDBACK: return "KB_APP_TILT_EVT_MDU_FEEDBACK";
            case KB_APP_ODOMETER_PERIODIC: return "KB_APP_ODOMETER_PERIODIC";
            case KB_MDU_COMMS_PERIODIC: return "KB_MDU_COMMS_PERIODIC";
            case BATTERY_SUMMARY: return "BATTERY_SUMMARY";
            case RIVAL_POWER_MGT_SUMMARY: return "RIVAL_POWER_MGT_SUMMARY";
            case RIVAL_BATTERY_LOGGING_EVT: return "RIVAL_BATTERY_LOGGING_EVT";
            case NORDIC_SENSOR_HUB_ACCEL: return "NORDIC_SENSOR_HUB_ACCEL";
            case NORDIC_SENSOR_HUB_PRESSURE: return "NORDIC_SENSOR_HUB_PRESSURE";
            case NORDIC_SENSOR_HUB_RAW_PPG: return "NORDIC_SENSOR_HUB_RAW_PPG";
            case NORDIC_SENSOR_HUB_HR_METRICS: return "NORDIC_SENSOR_HUB_HR_METRICS";
            case NORDIC_SENSOR_HUB_ERROR: return "NORDIC_SENSOR_HUB_ERROR";
            case TIME_STAMP: return "TIME_STAMP";
            case PHILIPS_VSO_CONFIG: return "PHILIPS_VSO_CONFIG";
            case CALIBRATION_RUN: return "CALIBRATION_RUN";
            case NMEA_SUMMARY_V2: return "NMEA_SUMMARY_V2";
            case NORDIC_SENSOR_HUB_ACCEL_VSO: return "NORDIC_SENSOR_HUB_ACCEL_VSO";
            case NORDIC_SENSOR_HUB_RAW_PPG_VSO: return "NORDIC_SENSOR_HUB_RAW_PPG_VSO";
            case FW_COMMON_DRV_HEART_RATE_EVT: return "FW_COMMON_DRV_HEART_RATE_EVT";
            case TICKR_APP_SYSTEM_EVENTS_PERIODIC: return "TICKR_APP_SYSTEM_EVENTS_PERIODIC";
            case NORDIC_SENSOR_HUB_PEDOMETER: return "NORDIC_SENSOR_HUB_PEDOMETER";
            case NMEA_SUMMARY_V3: return "NMEA_SUMMARY_V3";
            case NMEA_SUMMARY_V4: return "NMEA_SUMMARY_V4";
            case KICKR_SPINDOWN_MGR_EVT_ASR_DATA: return "KICKR_SPINDOWN_MGR_EVT_ASR_DATA";
            case NMEA_SONY_ADV_NMEA: return "NMEA_SONY_ADV_NMEA";
            case NMEA_SONY_FFT: return "NMEA_SONY_FFT";
            case NORDIC_SENSOR_HUB_ACCEL_247: return "NORDIC_SENSOR_HUB_ACCEL_247";
            case NORDIC_SENSOR_HUB_HR_METRICS_247: return "NORDIC_SENSOR_HUB_HR_METRICS_247";
            case PHILIPS_VSO_CONFIG_247: return "PHILIPS_VSO_CONFIG_247";
            case NORDIC_SENSOR_HUB_ACCEL_VSO_247: return "NORDIC_SENSOR_HUB_ACCEL_VSO_247";
            case NORDIC_SENSOR_HUB_RAW_PPG_VSO_247: return "NORDIC_SENSOR_HUB_RAW_PPG_VSO_247";
            case PP_TELEMETRY_DATA_CALIBRATION_EVT: return "PP_TELEMETRY_DATA_CALIBRATION_EVT";
            case PP_TELEMETRY_DATA_PERIODIC: return "PP_TELEMETRY_DATA_PERIODIC";
            case PP_TELEMETRY_DATA_ON_CHANGE_EVT: return "PP_TELEMETRY_DATA_ON_CHANGE_EVT";
            case RUN_TRACK_CALIBRATION: return "RUN_TRACK_CALIBRATION";
            case FW_COMMON_DRV_HEART_ECG_EVT: return "FW_COMMON_DRV_HEART_ECG_EVT";
            case WORKOUT_PLAN_INFO: return "WORKOUT_PLAN_INFO";
            case NORDIC_SENSOR_HUB_RAW_PPG_V2: return "NORDIC_SENSOR_HUB_RAW_PPG_V2";
            case WORKOUT_RACE_RUN_CFG: return "WORKOUT_RACE_RUN_CFG";
            case NORDIC_SENSOR_HUB_PPG_SETTINGS_V3: return "NORDIC_SENSOR_HUB_PPG_SETTINGS_V3";
            case NORDIC_SENSOR_HUB_PPG_V3: return "NORDIC_SENSOR_HUB_PPG_V3";
            case SLEEP_247_PHILLIPS_START: return "SLEEP_247_PHILLIPS_START";
            case SLEEP_247_PHILLIPS_END: return "SLEEP_247_PHILLIPS_END";
            case SLEEP_247_PHILLIPS_SAMPLE: return "SLEEP_247_PHILLIPS_SAMPLE";
            case BLOB_PART: return "BLOB_PART";
            case RAW_PACKET_ANT: return "RAW_PACKET_ANT";
            case RAW_PACKET_BTLE: return "RAW_PACKET_BTLE";
            case INVALID: return "INVALID";
            case RESERVED: return "RESERVED";
            // Any value without a constant, such as 3 or 0x0040, is passed to Log.assert_ and then
            // named by its decimal form, so 0x0040 gives "UNKNOWN_CruxClmType64".
            default:
                Log.assert_(clm_type);
                return "UNKNOWN_CruxClmType" + clm_type;
        }
    }

    @IntDef({EXAMPLE, TRACK, KB_MDU, NMEA_RAW, NMEA_SUMMARY_V1,
            FW_KC_EVT_TRAINER_MODE, FW_COMMON_SYSTEM_PERIODIC,
            FW_COMMON_HAL_I2C_PERIODIC, FW_COMMON_HAL_I2C_EVT_ERROR,
            KB_SHIFTER_MGR_PERIODIC, KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT,
            KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON, KB_APP_TILT_PERIODIC,
            KB_APP_TILT_EVT_MDU_FEEDBACK, KB_APP_ODOMETER_PERIODIC,
            KB_MDU_COMMS_PERIODIC, BATTERY_SUMMARY,
            RIVAL_POWER_MGT_SUMMARY, RIVAL_BATTERY_LOGGING_EVT,
            NORDIC_SENSOR_HUB_ACCEL, NORDIC_SENSOR_HUB_PRESSURE,
            NORDIC_SENSOR_HUB_RAW_PPG, NORDIC_SENSOR_HUB_HR_METRICS,
            NORDIC_SENSOR_HUB_ERROR, TIME_STAMP, PHILIPS_VSO_CONFIG, CALIBRATION_RUN,
            NMEA_SUMMARY_V2, NORDIC_SENSOR_HUB_ACCEL_VSO,
            NORDIC_SENSOR_HUB_RAW_PPG_VSO, FW_COMMON_DRV_HEART_RATE_EVT,
            TICKR_APP_SYSTEM_EVENTS_PERIODIC, NORDIC_SENSOR_HUB_PEDOMETER, NMEA_SUMMARY_V3, NMEA_SUMMARY_V4,
            KICKR_SPINDOWN_MGR_EVT_ASR_DATA, NMEA_SONY_ADV_NMEA, NMEA_SONY_FFT,
            NORDIC_SENSOR_HUB_ACCEL_247, NORDIC_SENSOR_HUB_HR_METRICS_247, PHILIPS_VSO_CONFIG_247,
            NORDIC_SENSOR_HUB_ACCEL_VSO_247,NORDIC_SENSOR_HUB_RAW_PPG_VSO_247,
            PP_TELEMETRY_DATA_CALIBRATION_EVT, PP_TELEMETRY_DATA_PERIODIC,
            PP_TELEMETRY_DATA_ON_CHANGE_EVT,RUN_TRACK_CALIBRATION,
            FW_COMMON_DRV_HEART_ECG_EVT, WORKOUT_PLAN_INFO, NORDIC_SENSOR_HUB_RAW_PPG_V2,
            WORKOUT_RACE_RUN_CFG, NORDIC_SENSOR_HUB_PPG_SETTINGS_V3, NORDIC_SENSOR_HUB_PPG_V3,
            SLEEP_247_PHILLIPS_START, SLEEP_247_PHILLIPS_END,
            SLEEP_247_PHILLIPS_SAMPLE, BLOB_PART, RAW_PACKET_ANT,
            RAW_PACKET_BTLE, INVALID, RESERVED})

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxClmTypeEnum { }
}
