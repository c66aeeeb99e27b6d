/*
 * Translates GATT characteristic UUIDs into int type codes and answers fixed questions about each
 * code. fromUuid reads the four hex digits at positions 4 to 7 of a UUID's string form and keeps
 * the value only if it equals one of the constants below; otherwise it returns UNKNOWN.
 * getWahooUuid goes the other way, building a full vendor UUID from a code. The other static
 * methods take such a code and decide whether to enable notification or indication, whether the
 * characteristic can be read, whether the type is handled at all, which group it belongs to, and
 * what short name to log. The only mutable state is the static set of UUIDs that fromUuid has
 * already reported, which lasts as long as the class is loaded.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.util.Features;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Standard values for a {@link UUID} characteristic.
 */
public class BluetoothCharacteristicType {
    /**
     * Log tag for fromUuid's error log, and also the event name passed to Log.trackEvent.
     */
    private static final String TAG = "BTLECharacteristicType";

    /**
     * Lint-only type for the codes below. flag = false marks them as single values rather than
     * bits to combine. SOURCE retention drops the annotation from compiled code, so any int can
     * still reach these methods at runtime, which is why the switches keep default branches.
     */
    @IntDef(flag = false,
            value = {
                    UNKNOWN,
                    BATTERY_LEVEL,
                    BATTERY_POWER_STATE,
                    BATTERY_LEVEL_STATE,
                    SENSOR_LOCATION,
                    WEIGHT,
                    HEARTRATE_MEASUREMENT,
                    DEVICE_SYSTEM_ID,
                    DEVICE_MODEL_NUMBER,
                    DEVICE_SERIAL_NUMBER,
                    DEVICE_FIRMWARE_REV,
                    DEVICE_HARDWARE_REV,
                    DEVICE_SOFTWARE_REV,
                    DEVICE_MANUFACTURER_NAME,
                    RUN_SPEED_CADENCE_MEASUREMENT,
                    CYC_SPEED_CADENCE_MEASUREMENT,
                    CYC_POWER_METER_MEASUREMENT,
                    CYC_POWER_METER_FEATURE,
                    CYC_POWER_METER_CONTROL_POINT,
                    FITNESS_MACHINE_FEATURE,
                    INDOOR_BIKE_DATA,
                    SUPPORTED_RESISTANCE_LEVEL_RANGE,
                    SUPPORTED_POWER_RANGE,
                    FITNESS_MACHINE_CONTROL_POINT,
                    FITNESS_MACHINE_STATUS,
                    FIRMWARE_CONTROL_POINT,
                    SCALE_CONTROL_POINT,
                    FIRMWARE_DEBUG,
                    CYC_POWER_METER_WAHOO_CONTROL_POINT,
                    GENERAL_DEVICE_NAME,
                    GENERAL_APPEARANCE,
                    GENERAL_PERIPHERAL_PREF_CONN_PARAMS,
                    SERVICE_CHANGED,
                    AMS_REMOTE_CMD,
                    AMS_ENTITY_UPDATE,
                    AMS_ENTITY_ATTR,
                    ANCS_CP,
                    ANCS_DATA,
                    ANCS_HEADER,
                    WAHOO_BIKE_STATUS,
                    WAHOO_BIKE_CONTROL_POINT,
                    WAHOO_POWER_PEDALS_CONTROL_POINT,
                    WAHOO_ADVANCED_TRAINER_CONTROL_POINT,
                    WAHOO_HEADWIND_CONTROL_POINT,
                    WAHOO_SENSOR_DIAGNOSTIC,
                    GYMCONN_FE_SENSOR_MEASUREMENT_INPUT,
                    GYMCONN_FE_PROGRAM_NAME,
                    GYMCONN_FE_MEASUREMENT,
                    GYMCONN_FE_STATE,
                    GYMCONN_FE_TYPE,
                    GYMCONN_FE_STATE_NAME,
                    GYMCONN_FE_CONTROL_CONTROL_POINT,
                    GYMCONN_FE_USER_DATA_CONTROL_POINT,
                    BOLT_WIFI,
                    BOLT_NOTIF,
                    BOLT_SENSOR,
                    BOLT_CFG,
                    BOLT_SHARE,
                    BOLT_WORKOUT,
                    BOLT_FILE,
                    WAHOO_DFU_PACKET,
                    WAHOO_DFU_CONTROL_POINT,
                    MOTION_ANALYSIS_MEASUREMENT,
                    DATA_TRANSFER_CONTROL_POINT,
                    DISPLAY_WAHOO_ENVIRONMENTAL,
                    DISPLAY_CONTROL_POINT,
                    TICKRX_CONTROL_POINT,
                    TICKRX_MOTION_ANALYSIS_CUMULATIVE,
                    NORDIC_DFU_CONTROL_POINT,
                    NORDIC_DFU_PACKET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothCharacteristicTypeEnum {
    }

    //
    // standard values:
    //

    public static final int UNKNOWN = 0;

    /**
     * Codes are the 16-bit values that fromUuid extracts from a characteristic UUID. Each constant
     * must stay distinct, because they appear together as case labels in the same switch
     * statements and a repeated value there fails to compile.
     */
    public static final int BATTERY_LEVEL = 0x2a19;


    public static final int CYC_SPEED_CADENCE_MEASUREMENT = 0x2a5b;


    /**
     * The measurement is notified, while the control point below is indicated; compare
     * requiresNotification with requiresIndicate.
     */
    public static final int CYC_POWER_METER_MEASUREMENT = 0x2a63;
    public static final int CYC_POWER_METER_FEATURE = 0x2a65;
    public static final int CYC_POWER_METER_CONTROL_POINT = 0x2a66;
    /**
     * A vendor code kept with the power meter group. Like CYC_POWER_METER_CONTROL_POINT,
     * requiresIndicate returns true for it and requiresNotification returns false.
     */
    public static final int CYC_POWER_METER_WAHOO_CONTROL_POINT = 0xe005;

    /**
     * Fitness machine codes. isFtms treats these six, plus WEIGHT, as one group.
     */
    public static final int FITNESS_MACHINE_FEATURE = 0x2acc;
    public static final int INDOOR_BIKE_DATA = 0x2ad2;
    public static final int SUPPORTED_RESISTANCE_LEVEL_RANGE = 0x2ad6;
    public static final int SUPPORTED_POWER_RANGE = 0x2ad8;
    public static final int FITNESS_MACHINE_CONTROL_POINT = 0x2ad9;
    public static final int FITNESS_MACHINE_STATUS = 0x2ada;

    // RSC
    public static final int RUN_SPEED_CADENCE_MEASUREMENT = 0x2a53;

    // DI
    public static final int DEVICE_SYSTEM_ID = 0x2a23;
    /**
     * For all seven device information codes, requiresNotification returns false and supportsRead
     * returns true.
     */
    public static final int DEVICE_MODEL_NUMBER = 0x2a24;
    public static final int DEVICE_SERIAL_NUMBER = 0x2a25;
    public static final int DEVICE_FIRMWARE_REV = 0x2a26;
    public static final int DEVICE_HARDWARE_REV = 0x2a27;
    public static final int DEVICE_SOFTWARE_REV = 0x2a28;
    public static final int DEVICE_MANUFACTURER_NAME = 0x2a29;

    // Battery Service
    public static final int BATTERY_POWER_STATE = 0x2a1a;
    public static final int BATTERY_LEVEL_STATE = 0x2a1b;

    // General Services
    public static final int GENERAL_DEVICE_NAME = 0x2a00;
    /**
     * supportsRead returns false for this code and for GENERAL_PERIPHERAL_PREF_CONN_PARAMS, the
     * only two non-Bolt codes it excludes.
     */
    public static final int GENERAL_APPEARANCE = 0x2a01;
    public static final int GENERAL_PERIPHERAL_PREF_CONN_PARAMS = 0x2a04;
    public static final int SERVICE_CHANGED = 0x2a05;

    // AMS - Apple Media Service
    public static final int AMS_ENTITY_UPDATE = 0xABCE;
    /**
     * These codes are not in the 0x2Axx range, yet fromUuid still matches them only on digits 4 to
     * 7 of the UUID; isAms groups all three.
     */
    public static final int AMS_ENTITY_ATTR = 0xF38C;
    public static final int AMS_REMOTE_CMD = 0x81d8;

    // ANCS - Apple Notifications Center Service
    public static final int ANCS_CP = 0xd8f3;
    /**
     * ANCS codes, grouped by isAncs; requiresNotification returns false for all three.
     */
    public static final int ANCS_DATA = 0xc6e9;
    public static final int ANCS_HEADER = 0x120d;

    public static final int HEARTRATE_MEASUREMENT = 0x2a37;

    /**
     * isFtms counts WEIGHT as a fitness machine code, even though the constant sits apart from
     * that group.
     */
    public static final int WEIGHT = 0x2a98;

    public static final int SENSOR_LOCATION = 0x2a5d;

    //
    // vendor specific values:
    //

    // CYC BIKE SENSORS
    public static final int WAHOO_BIKE_CONTROL_POINT = 0xE039;
    /**
     * Vendor codes are recognised by fromUuid from digits 4 to 7 alone, like the standard ones.
     * Only the Bolt codes are also checked against the full getWahooUuid form.
     */
    public static final int WAHOO_BIKE_STATUS = 0xE03a;

    // WAHOO_POWER_PEDALS - Wahoo Power Pedals Control Point
    public static final int WAHOO_POWER_PEDALS_CONTROL_POINT = 0xE03F;

    // CYC TRAINER SENSORS
    public static final int WAHOO_ADVANCED_TRAINER_CONTROL_POINT = 0xE037;
    public static final int WAHOO_HEADWIND_CONTROL_POINT = 0xE038;
    public static final int WAHOO_SENSOR_DIAGNOSTIC = 0xE03B;

    // device firmware
    public static final int FIRMWARE_CONTROL_POINT = 0xE002;
    /**
     * Not notified, unlike FIRMWARE_CONTROL_POINT above.
     */
    public static final int FIRMWARE_DEBUG = 0xE004;

    public static final int SCALE_CONTROL_POINT = 0xE003;

    public static final int MOTION_ANALYSIS_MEASUREMENT = 0xE010;

    public static final int TICKRX_MOTION_ANALYSIS_CUMULATIVE = 0xE00E;

    public static final int TICKRX_CONTROL_POINT = 0xE011;

    // Wahoo Connection Control Point
    public static final int WAHOO_CONNECTION_CONTROL_POINT = 0xe009;

    // Wahoo Display
    public static final int DISPLAY_WAHOO_ENVIRONMENTAL = 0xE00B;
    public static final int DISPLAY_CONTROL_POINT = 0xE006;

    // Wahoo Known DFU Service Characteristics
    public static final int WAHOO_DFU_PACKET = 0xe02f;
    /**
     * Both DFU codes here, and the two Nordic ones below, are notified by requiresNotification.
     */
    public static final int WAHOO_DFU_CONTROL_POINT = 0xe030;

    // Nordic Semiconductor DFU Service
    public static final int NORDIC_DFU_CONTROL_POINT = 0x1531;
    public static final int NORDIC_DFU_PACKET = 0x1532;

    public static final int DATA_TRANSFER_CONTROL_POINT = 0xE007;

    // Bolt
    public static final int BOLT_WIFI = 0xE018;
    /**
     * For all seven Bolt codes, supportsRead is false and requiresNotification depends on Features
     * flags. fromUuid reports any UUID that carries one of these codes but is not its exact
     * getWahooUuid form.
     */
    public static final int BOLT_CFG = 0xE019;
    public static final int BOLT_SHARE = 0xE01a;
    public static final int BOLT_WORKOUT = 0xE01c;
    public static final int BOLT_NOTIF = 0xE022;
    public static final int BOLT_SENSOR = 0xE023;
    public static final int BOLT_FILE = 0xE036;

    //
    // GymConn
    //

    public static final int GYMCONN_FE_SENSOR_MEASUREMENT_INPUT = 0xE016;
    /**
     * requiresNotification returns true for six of the eight GymConn codes;
     * SENSOR_MEASUREMENT_INPUT and CONTROL_CONTROL_POINT are the two that return false.
     */
    public static final int GYMCONN_FE_PROGRAM_NAME = 0xE01B;
    public static final int GYMCONN_FE_MEASUREMENT = 0xE01D;
    public static final int GYMCONN_FE_STATE = 0xE01E;
    public static final int GYMCONN_FE_TYPE = 0xE01F;
    public static final int GYMCONN_FE_STATE_NAME = 0xE020;
    public static final int GYMCONN_FE_CONTROL_CONTROL_POINT = 0xE028;
    public static final int GYMCONN_FE_USER_DATA_CONTROL_POINT = 0xE024;

    //
    // Common
    //

    /**
     * Get the correct Wahoo Uuid.
     *
     * @param uuidCode the characteristic code.
     * @return {@link UUID}.
     */
    public static UUID getWahooUuid(int uuidCode) {
        // Formats the code as at least four lowercase hex digits and then uppercases them, so
        // 0xE018 becomes "E018" and 0x1531 becomes "1531". A code above 0xFFFF yields more digits,
        // so only 16-bit codes fit the four-digit slot.
        final String uuidCodeHex = String.format("%04x", uuidCode).toUpperCase(LocaleUtils.US);
        // Splices the digits into the fixed vendor pattern, e.g. 0xE018 gives
        // A026E018-0A7D-4AB3-97FA-F1500F9FEB8B. fromUuid reverses this by reading the same four
        // digits back.
        final String wahooUuidStr = "A026" + uuidCodeHex + "-0A7D-4AB3-97FA-F1500F9FEB8B";
        // UUID.equals compares the parsed bits, so this uppercase form still equals the lowercase
        // UUID that fromUuid receives.
        return UUID.fromString(wahooUuidStr);
    }

    /**
     * Decides whether a characteristic of this type should have notifications enabled. Each type
     * maps to a fixed answer, to Features flags, or, for WAHOO_CONNECTION_CONTROL_POINT, to the
     * product type. The flags are queried on every call, not cached.
     */
    public static boolean requiresNotification(@BluetoothCharacteristicTypeEnum int type,
                                               @NonNull ProductType productType) {
        // Each case returns directly; only UNKNOWN and unlisted codes reach the false at the end.
        switch (type) {

            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_STATE_NAME:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:

            case HEARTRATE_MEASUREMENT:
            case RUN_SPEED_CADENCE_MEASUREMENT:
            case CYC_SPEED_CADENCE_MEASUREMENT:
            case CYC_POWER_METER_MEASUREMENT:

            case INDOOR_BIKE_DATA:

            case DATA_TRANSFER_CONTROL_POINT:
            case DISPLAY_CONTROL_POINT:
            case DISPLAY_WAHOO_ENVIRONMENTAL:

            case FITNESS_MACHINE_STATUS:

            case MOTION_ANALYSIS_MEASUREMENT:
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case TICKRX_CONTROL_POINT:

            case WAHOO_DFU_CONTROL_POINT:
            case WAHOO_DFU_PACKET:

            case WAHOO_BIKE_STATUS:
            case WAHOO_BIKE_CONTROL_POINT:
            case WAHOO_POWER_PEDALS_CONTROL_POINT:
            case WAHOO_SENSOR_DIAGNOSTIC:
            case WAHOO_ADVANCED_TRAINER_CONTROL_POINT:
            case WAHOO_HEADWIND_CONTROL_POINT:

            case FIRMWARE_CONTROL_POINT:

            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:
                return true;

            // Bolt sensor and notification codes are notified when feature flag 16 or 24 is
            // enabled.
            case BOLT_SENSOR:
            case BOLT_NOTIF:
                return Features.isEnabled(16) || Features.isEnabled(24);

            // Config and workout add flag 26 to the same test.
            case BOLT_CFG:
            case BOLT_WORKOUT:
                return Features.isEnabled(16) || Features.isEnabled(24) || Features.isEnabled(26);

            // These return false here, but the three power meter control points get indications
            // instead through requiresIndicate.
            case CYC_POWER_METER_CONTROL_POINT:
            case CYC_POWER_METER_FEATURE:
            case CYC_POWER_METER_WAHOO_CONTROL_POINT:
            case DEVICE_SYSTEM_ID:
            case DEVICE_MODEL_NUMBER:
            case DEVICE_SERIAL_NUMBER:
            case DEVICE_FIRMWARE_REV:
            case DEVICE_HARDWARE_REV:
            case DEVICE_SOFTWARE_REV:
            case DEVICE_MANUFACTURER_NAME:
            case AMS_REMOTE_CMD:

            case BATTERY_LEVEL:
            case BATTERY_POWER_STATE:
            case BATTERY_LEVEL_STATE:

            case SCALE_CONTROL_POINT:
            case FIRMWARE_DEBUG:
                return false;

            case GENERAL_DEVICE_NAME:
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
            case SERVICE_CHANGED:
            case SENSOR_LOCATION:
            case WEIGHT:
            case FITNESS_MACHINE_FEATURE:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case FITNESS_MACHINE_CONTROL_POINT:

            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
            case GYMCONN_FE_CONTROL_CONTROL_POINT:

            case AMS_ENTITY_UPDATE:
            case AMS_ENTITY_ATTR:
            case ANCS_CP:
            case ANCS_DATA:
            case ANCS_HEADER:
                return false;

            // These three depend on flag 16 alone.
            case BOLT_WIFI:
            case BOLT_SHARE:
            case BOLT_FILE:
                return Features.isEnabled(16);
            // The only case that looks at productType; for every other type the argument is
            // ignored.
            case WAHOO_CONNECTION_CONTROL_POINT:
                return productType == ProductType.TIMEX_M054;
            case SUPPORTED_POWER_RANGE:
                return false;

            // UNKNOWN yields false quietly, while an unlisted code is first passed to Log.assert_
            // and then also yields false.
            case UNKNOWN:
                break;
            default:
                Log.assert_(type);
                break;
        }
        return false;
    }

    @NonNull
    public static String toString(@BluetoothCharacteristicTypeEnum int type) {
        switch (type) {

            case CYC_POWER_METER_MEASUREMENT:
                return "CPM_MEAS";
            case CYC_POWER_METER_FEATURE:
                return "CPM_FEATURE";
            case CYC_POWER_METER_CONTROL_POINT:
                return "CPM_CP";
            case CYC_SPEED_CADENCE_MEASUREMENT:
                return "CSC_MEAS";
            case RUN_SPEED_CADENCE_MEASUREMENT:
                return "RSC_MEAS";

            case HEARTRATE_MEASUREMENT:
                return "HR_MEAS";

            case BATTERY_LEVEL:
                return "BATT_LEV";
            case BATTERY_POWER_STATE:
                return "BATT_PWR_STATE";
            case BATTERY_LEVEL_STATE:
                return "BATT_LEV_STATE";

            case DEVICE_SYSTEM_ID:
                return "SYS_ID";
            case DEVICE_MODEL_NUMBER:
                return "MODEL_NUMBER";
            case DEVICE_SERIAL_NUMBER:
                return "SN";
            case DEVICE_FIRMWARE_REV:
                return "FW_REV";
            case DEVICE_HARDWARE_REV:
                return "HW_REV";
            case DEVICE_SOFTWARE_REV:
                return "SW_REV";
            case DEVICE_MANUFACTURER_NAME:
                return "MANUF_NAME";

            case AMS_ENTITY_ATTR:
                return "AMS_ENTITY_ATTR";
            case AMS_ENTITY_UPDATE:
                return "ANCS_ENTITY_UPDATE";
            case AMS_REMOTE_CMD:
                return "AMS_REMOTE_CMD";

            case ANCS_CP:
                return "ANCS_CP";
            case ANCS_DATA:
                return "ANCS_DATA";
            case ANCS_HEADER:
                return "ANCS_HEADER";

            case FITNESS_MACHINE_FEATURE:
                return "FTMS_FEATURE";
            case INDOOR_BIKE_DATA:
                return "INDOOR_BIKE_DATA";
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
                return "SUPPORTED_RESIS_LVL_RANGE";
            case SUPPORTED_POWER_RANGE:
                return "SUPPORTED_POWER_RANGE";
            case FITNESS_MACHINE_CONTROL_POINT:
                return "FTMS_CP";
            case FITNESS_MACHINE_STATUS:
                return "FTMS_STATUS";

            case FIRMWARE_CONTROL_POINT:
                return "FW_CP";
            case FIRMWARE_DEBUG:
                return "FW_DEBUG";
            case SCALE_CONTROL_POINT:
                return "SCALE_CP";
            case WAHOO_BIKE_CONTROL_POINT:
                return "WAHOO_BIKE_CP";
            case WAHOO_BIKE_STATUS:
                return "WAHOO_BIKE_STATUS";
            case WAHOO_POWER_PEDALS_CONTROL_POINT:
                return "WAHOO_POWER_PEDALS_CP";
            case WAHOO_ADVANCED_TRAINER_CONTROL_POINT:
                return "WAHOO_ADV_TRAINER_CP";
            case WAHOO_HEADWIND_CONTROL_POINT:
                return "WAHOO_HEADWIND_CP";
            case WAHOO_SENSOR_DIAGNOSTIC:
                return "WAHOO_SENSOR_DIAG";
            case CYC_POWER_METER_WAHOO_CONTROL_POINT:
                return "CPM_WCP";
            case GENERAL_DEVICE_NAME:
                return "GEN_DEVICE_NAME";
            case GENERAL_APPEARANCE:
                return "GEN_APPEARANCE";
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
                return "GEN_PERIPH_PREF_CP";
            case SERVICE_CHANGED:
                return "SERVICE_CHANGED";
            case MOTION_ANALYSIS_MEASUREMENT:
                return "MA_MEAS";
            case WAHOO_CONNECTION_CONTROL_POINT:
                return "WAHOO_CONN_CP";
            case DATA_TRANSFER_CONTROL_POINT:
                return "DATA_TRANSFER_CP";
            case BOLT_WIFI:
                return "BWIFI";
            case BOLT_CFG:
                return "BCFG";
            case BOLT_SHARE:
                return "BSHARE";
            case BOLT_WORKOUT:
                return "BWORKOUT";
            case BOLT_NOTIF:
                return "BNOTIF";
            case BOLT_SENSOR:
                return "BSENSOR";
            case BOLT_FILE:
                return "BFILE";
            case DISPLAY_CONTROL_POINT:
                return "DISP_CP";
            case DISPLAY_WAHOO_ENVIRONMENTAL:
                return "DISP_WAHOO_ENV";
            case WAHOO_DFU_CONTROL_POINT:
                return "WAHOO_DFU_CP";
            case WAHOO_DFU_PACKET:
                return "WAHOO_DFU_PACKET";
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
                return "TICKRX_MA_CUM";
            case TICKRX_CONTROL_POINT:
                return "TICKRX_CP";
            case WEIGHT:
                return "WEIGHT";
            case SENSOR_LOCATION:
                return "SENSOR_LOC";
            case NORDIC_DFU_CONTROL_POINT:
                return "NORDIC_DFU_CP";
            case NORDIC_DFU_PACKET:
                return "NORDIC_DFU_PACKET";
            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
                return "GYMCONN_FE_SENSOR_MEAS_INPUT";
            case GYMCONN_FE_PROGRAM_NAME:
                return "GYMCONN_FE_PROGRAM_NAME";
            case GYMCONN_FE_MEASUREMENT:
                return "GYMCONN_FE_MEAS";
            case GYMCONN_FE_STATE:
                return "GYMCONN_FE_STATE";
            case GYMCONN_FE_TYPE:
                return "GYMCONN_FE_TYPE";
            case GYMCONN_FE_STATE_NAME:
                return "GYMCONN_FE_STATE_NAME";
            case GYMCONN_FE_CONTROL_CONTROL_POINT:
                return "GYMCONN_FE_CP";
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
                return "GYMCONN_FE_USER_DATA_CP";

            case UNKNOWN:
                return "UNKNOWN";

            default:
                Log.assert_(type);
                // Unlisted codes keep their value in decimal after Log.assert_ records them, e.g.
                // 0x1234 gives "UNKNOWN_4660".
                return "UNKNOWN_" + type;
        }
    }

    /**
     * True only for the three AMS codes; isAncs below does the same for the three ANCS codes.
     */
    public static boolean isAms(@BluetoothCharacteristicTypeEnum int type) {
        return (type == AMS_ENTITY_ATTR || type == AMS_ENTITY_UPDATE || type == AMS_REMOTE_CMD);
    }

    public static boolean isAncs(@BluetoothCharacteristicTypeEnum int type) {
        return (type == ANCS_CP || type == ANCS_DATA || type == ANCS_HEADER);
    }

    /**
     * Groups the fitness machine codes: the six FTMS characteristics plus WEIGHT.
     */
    public static boolean isFtms(@BluetoothCharacteristicTypeEnum int type) {
        switch (type) {
            case FITNESS_MACHINE_FEATURE:
            case INDOOR_BIKE_DATA:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case SUPPORTED_POWER_RANGE:
            case FITNESS_MACHINE_CONTROL_POINT:
            case FITNESS_MACHINE_STATUS:
            case WEIGHT:
                return true;

            default:
                return false;
        }
    }

    /**
     * Every constant in this class is listed here, so this returns false only for an int that
     * matches none of them.
     */
    public static boolean isSupported(@BluetoothCharacteristicTypeEnum int type) {
        switch (type) {

            case CYC_POWER_METER_MEASUREMENT:
            case CYC_POWER_METER_FEATURE:
            case CYC_POWER_METER_CONTROL_POINT:
            case CYC_SPEED_CADENCE_MEASUREMENT:
            case RUN_SPEED_CADENCE_MEASUREMENT:

            case HEARTRATE_MEASUREMENT:

            case BATTERY_LEVEL:
            case BATTERY_POWER_STATE:
            case BATTERY_LEVEL_STATE:

            case DEVICE_SYSTEM_ID:
            case DEVICE_MODEL_NUMBER:
            case DEVICE_SERIAL_NUMBER:
            case DEVICE_FIRMWARE_REV:
            case DEVICE_HARDWARE_REV:
            case DEVICE_SOFTWARE_REV:
            case DEVICE_MANUFACTURER_NAME:

            case AMS_ENTITY_ATTR:
            case AMS_ENTITY_UPDATE:
            case AMS_REMOTE_CMD:

            case ANCS_CP:
            case ANCS_DATA:
            case ANCS_HEADER:

            case FITNESS_MACHINE_FEATURE:
            case INDOOR_BIKE_DATA:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case SUPPORTED_POWER_RANGE:
            case FITNESS_MACHINE_CONTROL_POINT:
            case FITNESS_MACHINE_STATUS:

            case FIRMWARE_CONTROL_POINT:
            case FIRMWARE_DEBUG:
            case SCALE_CONTROL_POINT:
            case WAHOO_BIKE_CONTROL_POINT:
            case WAHOO_BIKE_STATUS:
            case WAHOO_POWER_PEDALS_CONTROL_POINT:
            case WAHOO_ADVANCED_TRAINER_CONTROL_POINT:
            case WAHOO_HEADWIND_CONTROL_POINT:
            case WAHOO_SENSOR_DIAGNOSTIC:
            case CYC_POWER_METER_WAHOO_CONTROL_POINT:
            case GENERAL_DEVICE_NAME:
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
            case SERVICE_CHANGED:
            case MOTION_ANALYSIS_MEASUREMENT:
            case DATA_TRANSFER_CONTROL_POINT:
            case DISPLAY_CONTROL_POINT:
            case DISPLAY_WAHOO_ENVIRONMENTAL:
            case WAHOO_DFU_CONTROL_POINT:
            case WAHOO_DFU_PACKET:
            case TICKRX_CONTROL_POINT:
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case WAHOO_CONNECTION_CONTROL_POINT:
            case BOLT_WIFI:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_NOTIF:
            case BOLT_SENSOR:
            case BOLT_FILE:
            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:

            case WEIGHT:
            case SENSOR_LOCATION:
            // UNKNOWN is included, so isSupported(UNKNOWN) is true.
            case UNKNOWN:

            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_STATE_NAME:
            case GYMCONN_FE_CONTROL_CONTROL_POINT:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
                return true;
            // Any other int, e.g. 0x1234, is unsupported.
            default:
                return false;
        }
    }

    /**
     * Only these three control points are indicated, and requiresNotification returns false for
     * all three.
     */
    public static boolean requiresIndicate(@BluetoothCharacteristicTypeEnum int type) {
        return type == CYC_POWER_METER_CONTROL_POINT
                || type == CYC_POWER_METER_WAHOO_CONTROL_POINT
                || type == FITNESS_MACHINE_CONTROL_POINT;
    }

    /**
     * Nine codes are excluded: the two general characteristics and the seven Bolt codes. Every
     * other int, including UNKNOWN and unlisted values, counts as readable.
     */
    public static boolean supportsRead(@BluetoothCharacteristicTypeEnum int type) {
        return type != GENERAL_APPEARANCE &&
                type != GENERAL_PERIPHERAL_PREF_CONN_PARAMS &&
                type != BOLT_WIFI &&
                type != BOLT_CFG &&
                type != BOLT_SHARE &&
                type != BOLT_WORKOUT &&
                type != BOLT_NOTIF &&
                type != BOLT_SENSOR &&
                type != BOLT_FILE;
    }

    /**
     * Returns the type code for a UUID, or UNKNOWN. It uses only hex digits 4 to 7 of the string,
     * which hold the 16-bit code both in the base-UUID form and in the getWahooUuid form.
     */
    public static int fromUuid(@NonNull UUID uuid) {
        final int type;

        try {
            // UUID.toString is lowercase and always 36 characters. For example,
            // 00002a37-0000-1000-8000-00805f9b34fb yields "2a37", which parses to 0x2A37
            // (HEARTRATE_MEASUREMENT), and a026e018-… yields 0xE018 (BOLT_WIFI).
            String uuidCodeStr = uuid.toString().substring(4, 8);
            type = Integer.parseInt(uuidCodeStr, 16);
        } catch (Exception e) {
            // Any exception while extracting or parsing the digits is logged and mapped to
            // UNKNOWN.
            Log.e(TAG, "getUuidCode Exception", e);
            e.printStackTrace();
            return UNKNOWN;
        }

        // Acceptance depends only on those four digits, so any UUID that shares them with a listed
        // code is accepted and that code is returned.
        switch (type) {
            case BATTERY_LEVEL:
            case GENERAL_DEVICE_NAME:
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
            case SERVICE_CHANGED:
            case AMS_ENTITY_UPDATE:
            case AMS_ENTITY_ATTR:
            case ANCS_HEADER:
            case ANCS_CP:
            case ANCS_DATA:
            case CYC_POWER_METER_MEASUREMENT:
            case CYC_POWER_METER_FEATURE:
            case CYC_POWER_METER_CONTROL_POINT:
            case CYC_POWER_METER_WAHOO_CONTROL_POINT:
            case CYC_SPEED_CADENCE_MEASUREMENT:
            case RUN_SPEED_CADENCE_MEASUREMENT:
            case FITNESS_MACHINE_FEATURE:
            case INDOOR_BIKE_DATA:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case SUPPORTED_POWER_RANGE:
            case FITNESS_MACHINE_CONTROL_POINT:
            case FITNESS_MACHINE_STATUS:
            case HEARTRATE_MEASUREMENT:
            case WEIGHT:
            case SENSOR_LOCATION:
            case WAHOO_DFU_CONTROL_POINT:
            case WAHOO_DFU_PACKET:
            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:
            case DISPLAY_CONTROL_POINT:
            case DISPLAY_WAHOO_ENVIRONMENTAL:
            case DATA_TRANSFER_CONTROL_POINT:
            case WAHOO_CONNECTION_CONTROL_POINT:
            case BATTERY_LEVEL_STATE:
            case BATTERY_POWER_STATE:
            case AMS_REMOTE_CMD:
            case FIRMWARE_CONTROL_POINT:
            case FIRMWARE_DEBUG:
            case SCALE_CONTROL_POINT:
            case MOTION_ANALYSIS_MEASUREMENT:
            case TICKRX_CONTROL_POINT:
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case WAHOO_BIKE_STATUS:
            case WAHOO_BIKE_CONTROL_POINT:
            case WAHOO_POWER_PEDALS_CONTROL_POINT:
            case WAHOO_ADVANCED_TRAINER_CONTROL_POINT:
            case WAHOO_HEADWIND_CONTROL_POINT:
            case WAHOO_SENSOR_DIAGNOSTIC:

            case DEVICE_SYSTEM_ID:
            case DEVICE_MODEL_NUMBER:
            case DEVICE_SERIAL_NUMBER:
            case DEVICE_FIRMWARE_REV:
            case DEVICE_HARDWARE_REV:
            case DEVICE_SOFTWARE_REV:
            case DEVICE_MANUFACTURER_NAME:

            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_STATE_NAME:
            case GYMCONN_FE_CONTROL_CONTROL_POINT:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
                break;

            case BOLT_WIFI:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_NOTIF:
            case BOLT_SENSOR:
            case BOLT_FILE:
                // report each UUID that matches only the short code of a Wahoo characteristic once
                final UUID wahooUuid = getWahooUuid(type);
                // A UUID is reported only if it is not the exact vendor form, and at most once
                // while the class is loaded, because it is then added to UUIDS_REPORTED. The Bolt
                // code is returned in either case.
                if (!uuid.equals(wahooUuid) && !UUIDS_REPORTED.contains(uuid)) {
                    Log.e(TAG, "fromUuid partial Wahoo Char match", uuid);
                    // The UUID string travels as a single key/value extra with the tracked event.
                    PairNonNull<String, String> extra1 = new PairNonNull<>("partialWahooCharMatchUUID", uuid.toString());
                    List<PairNonNull<String, String>> extras = new ArrayList<>();
                    extras.add(extra1);
                    Log.trackEvent(TAG, extras);
                    UUIDS_REPORTED.add(uuid);
                }
                break;

            // A zero code falls through to return 0, which is UNKNOWN itself.
            case UNKNOWN:
                break;

            default:
                // Digits that match no constant, e.g. "180d", give UNKNOWN.
                return UNKNOWN;
        }

        return type;
    }

    /**
     * Shared by all fromUuid calls and only ever added to; it holds each partial-match UUID
     * already reported.
     */
    private static final Set<UUID> UUIDS_REPORTED = new HashSet<>();
}
