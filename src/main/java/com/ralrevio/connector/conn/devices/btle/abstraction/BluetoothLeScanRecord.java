/*
 * Decodes what discovery needs from one BTLE advertisement. getSensorTypeFromServiceUuids checks
 * the announced service UUIDs against a fixed precedence list and maps the first hit to a
 * SensorType. getAdvDataFromScanRecord walks the raw bytes as length-type-data structures and
 * decodes the first manufacturer specific one. Both return null when nothing usable is found, and
 * neither keeps state.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.os.ParcelUuid;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

import java.util.List;

/**
 * Reads what the app needs from a BTLE advertisement: the sensor type its service UUIDs announce,
 * and its manufacturer specific data.
 */
class BluetoothLeScanRecord {

    private static final String TAG = "BluetoothLeScanRecord";

    /** AD type of manufacturer specific data. */
    private static final int AD_TYPE_MANUFACTURER_SPECIFIC = 0xFF;

    /** Bluetooth SIG company id of Wahoo Fitness. */
    private static final int COMPANY_ID_WAHOO = 508;

    /**
     * Services in order of precedence: a device announcing a fitness machine and a heart rate
     * service is a fitness machine.
     */
    private static final int[] SERVICE_PRECEDENCE = {
            BluetoothServiceType.WAHOO_BOLT,
            BluetoothServiceType.WAHOO_KICKR_BIKE,
            BluetoothServiceType.WAHOO_TREADMILL,
            BluetoothServiceType.WAHOO_ADV_FITNESS_MACHINE,
            BluetoothServiceType.WAHOO_GYM_CONNECT,
            BluetoothServiceType.FITNESS_MACHINE,
            BluetoothServiceType.WAHOO_HEADWIND,
            BluetoothServiceType.WAHOO_RFLKT,
            BluetoothServiceType.WAHOO_POWER_PEDALS,
            BluetoothServiceType.CYC_POWER_METER,
            BluetoothServiceType.CYC_SPEED_CADENCE,
            BluetoothServiceType.RUN_SPEED_CADENCE,
            BluetoothServiceType.HEARTRATE,
            BluetoothServiceType.WAHOO_DFU,
            BluetoothServiceType.NORDIC_DFU,
            BluetoothServiceType.ANCS,
    };

    /**
     * @return the sensor type of the first known service announced, by precedence, or null when
     *         none is known
     */
    static SensorType getSensorTypeFromServiceUuids(List<ParcelUuid> serviceUuids) {
        // Walks the precedence list rather than the announced list, so the order of UUIDs in the
        // advertisement does not matter; serviceUuids must not be null, and an empty list gives
        // null.
        for (int serviceType : SERVICE_PRECEDENCE) {
            // ParcelUuid compares by its UUID, so a freshly built one matches an equal entry in
            // the list.
            final ParcelUuid uuid = new ParcelUuid(BluetoothServiceType.getUuid(serviceType));
            if (serviceUuids.contains(uuid)) {
                return getSensorType(serviceType);
            }
        }
        return null;
    }

    /**
     * Every service in SERVICE_PRECEDENCE has a case, so the null default is reached only for a
     * type outside that list.
     */
    private static SensorType getSensorType(int serviceType) {
        switch (serviceType) {
            case BluetoothServiceType.WAHOO_BOLT:
                return SensorType.ELEMNT;
            case BluetoothServiceType.WAHOO_KICKR_BIKE:
            case BluetoothServiceType.WAHOO_TREADMILL:
            case BluetoothServiceType.WAHOO_ADV_FITNESS_MACHINE:
            case BluetoothServiceType.WAHOO_GYM_CONNECT:
            case BluetoothServiceType.FITNESS_MACHINE:
                return SensorType.FITNESS_EQUIP;
            case BluetoothServiceType.WAHOO_HEADWIND:
                return SensorType.HEADWIND;
            case BluetoothServiceType.WAHOO_RFLKT:
                return SensorType.DISPLAY;
            case BluetoothServiceType.WAHOO_POWER_PEDALS:
            case BluetoothServiceType.CYC_POWER_METER:
                return SensorType.BIKE_POWER;
            case BluetoothServiceType.CYC_SPEED_CADENCE:
                return SensorType.BIKE_SPEED_CADENCE;
            case BluetoothServiceType.RUN_SPEED_CADENCE:
                return SensorType.FOOTPOD;
            case BluetoothServiceType.HEARTRATE:
                return SensorType.HEARTRATE;
            case BluetoothServiceType.WAHOO_DFU:
            case BluetoothServiceType.NORDIC_DFU:
                return SensorType.DFU;
            case BluetoothServiceType.ANCS:
                return SensorType.ANCS;
            default:
                return null;
        }
    }

    /**
     * Finds the manufacturer specific data in the raw advertisement, a series of AD structures
     * [length][type][data]. For Wahoo the data starts with the product id and the hardware
     * version, one byte each.
     *
     * @return the data, or null when the advertisement has none or is malformed
     */
    static BluetoothLeAdvData getAdvDataFromScanRecord(SensorType sensorType, byte[] rawScanRecord) {
        // rawScanRecord must not be null, and i always points at the length byte of the next
        // structure.
        int i = 0;
        while (i < rawScanRecord.length) {
            final int length = rawScanRecord[i] & 0xFF;
            if (length == 0) {
                break; // padding: no more structures
            }
            // The structure spans bytes i to i + length, so its last byte must lie inside the
            // array; for example, length 5 at i 28 in a 31-byte record needs index 33, so null is
            // returned.
            if (i + length >= rawScanRecord.length) {
                Log.w(TAG, "getAdvDataFromScanRecord truncated record", sensorType);
                return null;
            }
            final int type = rawScanRecord[i + 1] & 0xFF;
            // data runs from i + 2 to i + length inclusive
            if (type == AD_TYPE_MANUFACTURER_SPECIFIC && length >= 3) {
                // The company id is little endian: bytes 0xFC then 0x01 give 0x01FC, which is 508.
                // A manufacturer structure with fewer than two id bytes (length below 3) is
                // skipped like any other type.
                final int companyId = (rawScanRecord[i + 2] & 0xFF) | ((rawScanRecord[i + 3] & 0xFF) << 8);
                BluetoothLeAdvData.BluetoothLeAdvDataWahoo wahoo = null;
                // Wahoo data needs a length of at least 5 to hold both bytes; for example,
                // structure 05 FF FC 01 12 03 yields company 508, product 18 and hardware 3. A
                // shorter Wahoo structure still returns its company id, with null Wahoo data.
                if (companyId == COMPANY_ID_WAHOO && length >= 5) {
                    wahoo = new BluetoothLeAdvData.BluetoothLeAdvDataWahoo(rawScanRecord[i + 4] & 0xFF,
                            rawScanRecord[i + 5] & 0xFF);
                }
                // Only the first manufacturer specific structure is decoded; any later one is
                // ignored.
                return new BluetoothLeAdvData(companyId, wahoo);
            }
            // Moves past the length byte and the length bytes of type and data that follow it, to
            // the next structure.
            i += length + 1;
        }
        return null;
    }
}
