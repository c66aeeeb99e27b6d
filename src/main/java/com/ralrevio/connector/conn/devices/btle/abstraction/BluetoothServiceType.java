/*
 * Maps short Bluetooth GATT service identifiers, held as int constants, to full 128-bit UUIDs and
 * to display names. getUuidStr formats an identifier as four uppercase hex digits and places it in
 * the Bluetooth base UUID, or, for WAHOO_BOLT alone, in a different fixed template; getUuid parses
 * that string into a UUID. toString turns a constant back into its name, and VALUES lets callers
 * walk every defined constant.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.common.util.LocaleUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class BluetoothServiceType {

    /**
     * Each constant fits in the four hex digits getUuidStr produces, and the values must stay
     * distinct because toString switches on them.
     */
    public static final int GENERAL = 0x1800;
    public static final int GENERIC = 0x1801;
    public static final int TX_POWER = 0x1804;
    public static final int DEVICE_INFO = 0x180A;  // Dis
    public static final int BATTERY = 0x180F;
    public static final int HEARTRATE = 0x180D;
    public static final int THERMOMETER = 0x1809;
    public static final int RUN_SPEED_CADENCE = 0x1814;
    public static final int CYC_SPEED_CADENCE = 0x1816;
    public static final int CYC_POWER_METER = 0x1818;
    public static final int BLOOD_PRESSURE = 0x1810;
    public static final int BLOOD_GLUCOSE = 0x1808;
    public static final int FITNESS_MACHINE = 0x1826;

    public static final int WAHOO_FIRMWARE = 0xEE01;
    public static final int WAHOO_RFLKT = 0xEE02;
    public static final int WAHOO_DATA_TRANSFER = 0xEE03;
    public static final int WAHOO_ADV_FITNESS_MACHINE = 0xEE0B;
    public static final int WAHOO_HEADWIND = 0XEE0C;
    public static final int WAHOO_KICKR_BIKE = 0xEE0D;
    public static final int WAHOO_TREADMILL = 0xEE0E;
    public static final int WAHOO_POWER_PEDALS = 0xEE0F;

    public static final int SCALE = 0x1901;

    public static final int NORDIC_DFU = 0x1530;

    public static final int WAHOO_DFU = 0xEE0A;
    public static final int WAHOO_BOLT = 0xEE06;
    public static final int WAHOO_GYM_CONNECT = 0xEE07;

    public static final int ANCS = 0xF431;
    public static final int AMS = 0x502B;

    /**
     * Contains each of the 28 constants once, in an order that differs from the declarations; a
     * new constant needs adding here and in toString as well.
     */
    public static final int[] VALUES = new int[]{
            GENERAL,
            GENERIC,
            DEVICE_INFO,
            BATTERY,
            HEARTRATE,
            TX_POWER,
            THERMOMETER,
            BLOOD_PRESSURE,
            BLOOD_GLUCOSE,
            CYC_SPEED_CADENCE,
            CYC_POWER_METER,
            RUN_SPEED_CADENCE,
            WAHOO_FIRMWARE,
            WAHOO_RFLKT,
            WAHOO_DATA_TRANSFER,
            WAHOO_ADV_FITNESS_MACHINE,
            WAHOO_HEADWIND,
            WAHOO_KICKR_BIKE,
            WAHOO_TREADMILL,
            WAHOO_POWER_PEDALS,
            SCALE,
            NORDIC_DFU,
            WAHOO_DFU,
            WAHOO_BOLT,
            WAHOO_GYM_CONNECT,
            FITNESS_MACHINE,
            ANCS,
            AMS,
    };


    /**
     * SOURCE retention means the marker is dropped at compile time, so it only documents which int
     * parameters expect these constants and nothing checks the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothServiceTypeEnum {
    }

    public static UUID getUuid(@BluetoothServiceTypeEnum int serviceType) {
        // Builds a new UUID object on each call from the string form.
        return UUID.fromString(getUuidStr(serviceType));
    }

    public static String getUuidStr(@BluetoothServiceTypeEnum int serviceType) {
        // %04x zero-pads to at least four lowercase hex digits, and upper-casing with a fixed US
        // locale keeps the result independent of the device locale; HEARTRATE, 0x180D, gives 180D.
        final String shortName = String.format("%04x", serviceType).toUpperCase(LocaleUtils.US);
        // Every type except WAHOO_BOLT goes into the standard Bluetooth base UUID, so HEARTRATE
        // yields 0000180D-0000-1000-8000-00805F9B34FB, while WAHOO_BOLT, 0xEE06, yields
        // A026EE06-0A7D-4AB3-97FA-F1500F9FEB8B.
        return (serviceType == WAHOO_BOLT) ? "A026" + shortName + "-0A7D-4AB3-97FA-F1500F9FEB8B" : "0000" + shortName + "-0000-1000-8000-00805F9B34FB";
    }

    /**
     * The switch covers all 28 constants, and any other value falls through to the generic label
     * below.
     */
    public static String toString(@BluetoothServiceTypeEnum int serviceType) {
        switch (serviceType) {
            case GENERAL:
                return "GENERAL";
            case GENERIC:
                return "GENERIC";
            case DEVICE_INFO:
                return "DEVICE_INFO";
            case BATTERY:
                return "BATTERY";
            case HEARTRATE:
                return "HEARTRATE";
            case TX_POWER:
                return "TX_POWER";
            case THERMOMETER:
                return "THERMOMETER";
            case BLOOD_PRESSURE:
                return "BLOOD_PRESSURE";
            case BLOOD_GLUCOSE:
                return "BLOOD_GLUCOSE";
            case CYC_SPEED_CADENCE:
                return "CYC_SPEED_CADENCE";
            case CYC_POWER_METER:
                return "CYC_POWER_METER";
            case WAHOO_FIRMWARE:
                return "WAHOO_FIRMWARE";
            case WAHOO_RFLKT:
                return "WAHOO_RFLKT";
            case WAHOO_DATA_TRANSFER:
                return "WAHOO_DATA_TRANSFER";
            case WAHOO_ADV_FITNESS_MACHINE:
                return "WAHOO_ADV_FITNESS_MACHINE";
            case WAHOO_HEADWIND:
                return "WAHOO_HEADWIND";
            case WAHOO_KICKR_BIKE:
                return "WAHOO_KICKR_BIKE";
            case WAHOO_TREADMILL:
                return "WAHOO_TREADMILL";
            case WAHOO_POWER_PEDALS:
                return "WAHOO_POWER_PEDALS";
            case RUN_SPEED_CADENCE:
                return "RUN_SPEED_CADENCE";
            case WAHOO_BOLT:
                return "WAHOO_BOLT";
            case WAHOO_GYM_CONNECT:
                return "WAHOO_GYM_CONNECT";
            case FITNESS_MACHINE:
                return "FITNESS_MACHINE";
            case SCALE:
                return "SCALE";
            case NORDIC_DFU:
                return "NORDIC_DFU";
            case WAHOO_DFU:
                return "WAHOO_DFU";
            case ANCS:
                return "ANCS";
            case AMS:
                return "AMS";
        }

        // Unknown values are printed in decimal, not hex, so 0x1234 becomes UNKNOWN_4660.
        return "UNKNOWN_" + serviceType;
    }

}
