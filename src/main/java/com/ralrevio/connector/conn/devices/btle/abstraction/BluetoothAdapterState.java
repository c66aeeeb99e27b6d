/*
 * Translates Bluetooth adapter states between Android's BluetoothAdapter STATE_* values and this
 * library's own small ints, and names them for logs. For the four known states, fromRawState and
 * toRawState undo each other. Anything else becomes UNKNOWN in one direction and
 * BluetoothAdapter.ERROR in the other.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth adapter states as ints independent of the platform: 0 off, 1 turning off, 2 on,
 * 3 turning on, 255 unknown.
 */
public class BluetoothAdapterState {

    public static final int OFF = 0;
    public static final int TURNING_OFF = 1;
    public static final int ON = 2;
    public static final int TURNING_ON = 3;
    public static final int UNKNOWN = 255;

    /**
     * @param rawState an android.bluetooth.BluetoothAdapter STATE_* value
     */
    public static int fromRawState(int rawState) {
        switch (rawState) {
            case BluetoothAdapter.STATE_OFF:
                return OFF;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return TURNING_OFF;
            case BluetoothAdapter.STATE_ON:
                return ON;
            case BluetoothAdapter.STATE_TURNING_ON:
                return TURNING_ON;
            default:
                // Every value that is not one of the four STATE_* constants lands here,
                // BluetoothAdapter.ERROR included, so fromRawState(toRawState(UNKNOWN)) gives
                // UNKNOWN again.
                return UNKNOWN;
        }
    }

    /**
     * @return the android.bluetooth.BluetoothAdapter STATE_* value, or BluetoothAdapter.ERROR for
     *         an unknown state
     */
    public static int toRawState(int state) {
        switch (state) {
            case OFF:
                return BluetoothAdapter.STATE_OFF;
            case TURNING_OFF:
                return BluetoothAdapter.STATE_TURNING_OFF;
            case ON:
                return BluetoothAdapter.STATE_ON;
            case TURNING_ON:
                return BluetoothAdapter.STATE_TURNING_ON;
            default:
                return BluetoothAdapter.ERROR;
        }
    }

    public static String toString(int state) {
        switch (state) {
            case OFF:
                return "OFF";
            case TURNING_OFF:
                return "TURNING_OFF";
            case ON:
                return "ON";
            case TURNING_ON:
                return "TURNING_ON";
            default:
                // UNKNOWN itself has no case, so it prints as UNKNOWN_255, in the same form as any
                // other unrecognized int such as UNKNOWN_7.
                return "UNKNOWN_" + state;
        }
    }
}
