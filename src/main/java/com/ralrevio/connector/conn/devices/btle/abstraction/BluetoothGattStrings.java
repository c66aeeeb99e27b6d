/*
 * Maps the numeric GATT status codes Android reports to their constant names for log messages.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * Names of the GATT status codes Android reports, for logs.
 */
public class BluetoothGattStrings {

    public static String getGattStatusStr(int status) {
        switch (status) {
            // Case values are decimal: 133 here is 0x85 and yields GATT_ERROR, and 257 is 0x101.
            case 0: return "GATT_SUCCESS";
            case 1: return "GATT_INVALID_HANDLE";
            case 2: return "GATT_READ_NOT_PERMITTED";
            case 3: return "GATT_WRITE_NOT_PERMITTED";
            case 4: return "GATT_INVALID_PDU";
            case 5: return "GATT_INSUFFICIENT_AUTHENTICATION";
            case 6: return "GATT_REQUEST_NOT_SUPPORTED";
            case 7: return "GATT_INVALID_OFFSET";
            case 8: return "GATT_CONN_TIMEOUT";
            case 13: return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case 15: return "GATT_INSUFFICIENT_ENCRYPTION";
            case 19: return "GATT_CONN_TERMINATE_PEER_USER";
            case 22: return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 34: return "GATT_CONN_LMP_TIMEOUT";
            case 62: return "GATT_CONN_FAIL_ESTABLISH";
            case 128: return "GATT_NO_RESOURCES";
            case 129: return "GATT_INTERNAL_ERROR";
            case 130: return "GATT_WRONG_STATE";
            case 131: return "GATT_DB_FULL";
            case 132: return "GATT_BUSY";
            case 133: return "GATT_ERROR";
            case 135: return "GATT_ILLEGAL_PARAMETER";
            case 137: return "GATT_AUTH_FAIL";
            case 143: return "GATT_CONNECTION_CONGESTED";
            case 257: return "GATT_FAILURE";
            // Codes without a case, such as 9, come back as GATT_UNKNOWN_9, so the method never
            // returns null.
            default: return "GATT_UNKNOWN_" + status;
        }
    }
}
