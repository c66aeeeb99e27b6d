/*
 * Declares the integer codes for CLM types as plain int constants and gathers them under the
 * source-retained CruxClmTypeEnum annotation. Lint can then flag an int argument that is not one
 * of these codes, while at run time every value stays an ordinary int. Constants are grouped
 * loosely rather than sorted by value, and several values are assigned out of order, so the
 * numeric layout has to be read from the values themselves.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** CLM Type. */
@SuppressWarnings({
        "all", "WeakerAccess"
})
public class CruxClmType {
    // Values run 0, 1, 2 and then resume at 8; no constant here takes 3 through 7, so those ints
    // fall outside CruxClmTypeEnum.
    public static final int EXAMPLE                            = 0;
    public static final int TRACK                              = 1;
    public static final int KB_MDU                             = 2;
    public static final int NMEA_RAW                           = 8;
    // Versioned names are not numbered consecutively: NMEA_SUMMARY_V1 is 9, V2 is 32, V3 is 38 and
    // V4 is 39. A later version therefore can't be computed by adding an offset to V1; refer to
    // each constant by name.
    public static final int NMEA_SUMMARY_V1                    = 9;
    public static final int FW_KC_EVT_TRAINER_MODE             = 10;
    public static final int FW_COMMON_SYSTEM_PERIODIC          = 11;
    public static final int FW_COMMON_HAL_I2C_PERIODIC         = 12;
    public static final int FW_COMMON_HAL_I2C_EVT_ERROR        = 13;
    public static final int KB_SHIFTER_MGR_PERIODIC            = 14;
    public static final int KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT = 15;
    public static final int KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON  = 16;
    public static final int KB_APP_TILT_PERIODIC               = 17;
    public static final int KB_APP_TILT_EVT_MDU_FEEDBACK       = 18;
    public static final int KB_APP_ODOMETER_PERIODIC           = 19;
    public static final int KB_MDU_COMMS_PERIODIC              = 20;
    public static final int BATTERY_SUMMARY                    = 21;
    public static final int RIVAL_POWER_MGT_SUMMARY            = 22;
    public static final int RIVAL_BATTERY_LOGGING_EVT          = 23;
    public static final int NORDIC_SENSOR_HUB_ACCEL            = 24;
    public static final int NORDIC_SENSOR_HUB_PRESSURE         = 25;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG          = 26;
    public static final int NORDIC_SENSOR_HUB_HR_METRICS       = 27;
    public static final int NORDIC_SENSOR_HUB_ERROR            = 28;
    public static final int TIME_STAMP                         = 29;
    public static final int PHILIPS_VSO_CONFIG                 = 30;
    public static final int CALIBRATION_RUN                    = 31;
    public static final int NMEA_SUMMARY_V2                    = 32;
    // The sequence jumps from 32 to 35 here; 33 and 34 are assigned further down, to
    // NORDIC_SENSOR_HUB_ACCEL_VSO and NORDIC_SENSOR_HUB_RAW_PPG_VSO.
    public static final int FW_COMMON_DRV_HEART_RATE_EVT       = 35;
    public static final int TICKR_APP_SYSTEM_EVENTS_PERIODIC   = 36;
    public static final int NORDIC_SENSOR_HUB_PEDOMETER        = 37;
    public static final int NMEA_SUMMARY_V3                    = 38;
    public static final int NMEA_SUMMARY_V4                    = 39;
    public static final int KICKR_SPINDOWN_MGR_EVT_ASR_DATA    = 40;
    public static final int NMEA_SONY_ADV_NMEA                 = 41;
    public static final int NMEA_SONY_FFT                      = 42;
    public static final int NORDIC_SENSOR_HUB_ACCEL_247        = 43;
    public static final int NORDIC_SENSOR_HUB_HR_METRICS_247   = 44;
    public static final int PHILIPS_VSO_CONFIG_247             = 45;
    public static final int NORDIC_SENSOR_HUB_ACCEL_VSO_247    = 46;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_VSO_247  = 47;
    // RESERVED is declared in the middle of the list even though its value is far above the rest,
    // and the block after it resumes at 48, so declaration order is not numeric order.
    public static final int RESERVED                           = 65535;
    public static final int PP_TELEMETRY_DATA_CALIBRATION_EVT  = 48;
    public static final int PP_TELEMETRY_DATA_PERIODIC         = 49;
    // These two fill the 33 and 34 gap left above. When adding a type, search the whole class for
    // the value rather than continuing from the highest number nearby, or two names could share
    // one code.
    public static final int NORDIC_SENSOR_HUB_ACCEL_VSO        = 33;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_VSO      = 34;
    public static final int PP_TELEMETRY_DATA_ON_CHANGE_EVT    = 50;
    public static final int RUN_TRACK_CALIBRATION              = 51;

    public static final int FW_COMMON_DRV_HEART_ECG_EVT        = 52;
    public static final int WORKOUT_PLAN_INFO                  = 53;
    public static final int NORDIC_SENSOR_HUB_RAW_PPG_V2      = 54;
    public static final int WORKOUT_RACE_RUN_CFG               = 55;
    public static final int NORDIC_SENSOR_HUB_PPG_SETTINGS_V3  = 56;
    public static final int NORDIC_SENSOR_HUB_PPG_V3           = 57;

    // Java identifiers can't begin with a digit, so these names start with an underscore, and that
    // underscore is part of the name every caller must write.
    public static final int _247_SLEEP_PHILLIPS_START          = 58;
    public static final int _247_SLEEP_PHILLIPS_END            = 59;
    public static final int _247_SLEEP_PHILLIPS_SAMPLE         = 60;

    public static final int BLOB_PART                          = 61;
    public static final int RAW_PACKET_ANT                     = 62;
    public static final int RAW_PACKET_BTLE                    = 63;

    public static final int _247_RHR                           = 64;

    // This group is not numbered in start, packet, end order: PACKET is 65, START is 68 and END is
    // 69, with SLEEP_SUMMARY at 66 and SLEEP_RECORD at 67 between them. A range test from START to
    // END would leave out PACKET and take in neither sleep code, so match the constants one by
    // one.
    public static final int _247_RR_SESSION_PACKET             = 65;
    public static final int _247_RR_SESSION_END                = 69;

    public static final int WORKOUT_MOVING_AVG_BEST_HEARTRATE  = 70;
    public static final int WORKOUT_MOVING_AVG_BEST_POWER_BIKE = 71;

    public static final int SLEEP_SUMMARY                      = 66;

    public static final int _247_RR_SESSION_START              = 68;

    public static final int SLEEP_RECORD                       = 67;

    // INVALID is 65534, one below RESERVED, and both belong to CruxClmTypeEnum, so lint accepts
    // either wherever the annotation is required.
    public static final int INVALID                            = 65534;

    // Lists every constant declared above, in an order that matches neither the declarations nor
    // the values. A new code has to be added both as a field and in this list, or lint will flag
    // it wherever this annotation is required. SOURCE retention keeps the annotation out of the
    // class files, so nothing checks the value at run time.
    @IntDef({EXAMPLE,
            TRACK,
            KB_MDU,
            NMEA_RAW,
            NMEA_SUMMARY_V1,
            FW_KC_EVT_TRAINER_MODE,
            FW_COMMON_SYSTEM_PERIODIC,
            FW_COMMON_HAL_I2C_PERIODIC,
            FW_COMMON_HAL_I2C_EVT_ERROR,
            KB_SHIFTER_MGR_PERIODIC,
            KB_SHIFTER_MGR_EVT_SHIFTER_CONNECT,
            KB_SHIFTER_MGR_EVT_SHIFTER_BUTTON,
            KB_APP_TILT_PERIODIC,
            KB_APP_TILT_EVT_MDU_FEEDBACK,
            KB_APP_ODOMETER_PERIODIC,
            KB_MDU_COMMS_PERIODIC,
            BATTERY_SUMMARY,
            RIVAL_POWER_MGT_SUMMARY,
            RIVAL_BATTERY_LOGGING_EVT,
            NORDIC_SENSOR_HUB_ACCEL,
            NORDIC_SENSOR_HUB_PRESSURE,
            NORDIC_SENSOR_HUB_RAW_PPG,
            NORDIC_SENSOR_HUB_HR_METRICS,
            NORDIC_SENSOR_HUB_ERROR,
            TIME_STAMP,
            PHILIPS_VSO_CONFIG,
            CALIBRATION_RUN,
            NMEA_SUMMARY_V2,
            FW_COMMON_DRV_HEART_RATE_EVT,
            TICKR_APP_SYSTEM_EVENTS_PERIODIC,
            NORDIC_SENSOR_HUB_PEDOMETER,
            NMEA_SUMMARY_V3,
            NMEA_SUMMARY_V4,
            KICKR_SPINDOWN_MGR_EVT_ASR_DATA,
            NMEA_SONY_ADV_NMEA,
            NMEA_SONY_FFT,
            NORDIC_SENSOR_HUB_ACCEL_247,
            NORDIC_SENSOR_HUB_HR_METRICS_247,
            PHILIPS_VSO_CONFIG_247,
            NORDIC_SENSOR_HUB_ACCEL_VSO_247,
            NORDIC_SENSOR_HUB_ACCEL_VSO,
            NORDIC_SENSOR_HUB_RAW_PPG_VSO,
            NORDIC_SENSOR_HUB_RAW_PPG_VSO_247,
            PP_TELEMETRY_DATA_CALIBRATION_EVT,
            PP_TELEMETRY_DATA_ON_CHANGE_EVT,
            PP_TELEMETRY_DATA_PERIODIC,
            RUN_TRACK_CALIBRATION,

            FW_COMMON_DRV_HEART_ECG_EVT,
            WORKOUT_PLAN_INFO,
            NORDIC_SENSOR_HUB_RAW_PPG_V2,
            WORKOUT_RACE_RUN_CFG,
            NORDIC_SENSOR_HUB_PPG_SETTINGS_V3,
            NORDIC_SENSOR_HUB_PPG_V3,

            _247_SLEEP_PHILLIPS_START,
            _247_SLEEP_PHILLIPS_END,
            _247_SLEEP_PHILLIPS_SAMPLE,

            BLOB_PART,
            RAW_PACKET_ANT,
            RAW_PACKET_BTLE,


            _247_RHR,

            _247_RR_SESSION_PACKET,
            _247_RR_SESSION_END,

            WORKOUT_MOVING_AVG_BEST_HEARTRATE,
            WORKOUT_MOVING_AVG_BEST_POWER_BIKE,

            SLEEP_SUMMARY,

            _247_RR_SESSION_START,

            SLEEP_RECORD,

            INVALID,
            RESERVED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxClmTypeEnum {}

}
