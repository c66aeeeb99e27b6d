/*
 * Gives Bluetooth device types int codes that do not depend on the platform, and names them for
 * logs.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Bluetooth device types as ints independent of the platform.
 */
public class BluetoothDeviceType {

    public static final int UNKNOWN = 0;
    public static final int CLASSIC = 1;
    public static final int LE = 2;
    public static final int DUAL = 3;

    /**
     * The IntDef is kept in source only, so it works as a lint check on annotated ints and nothing
     * is enforced at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNKNOWN, CLASSIC, LE, DUAL})
    public @interface BluetoothDeviceTypeEnum {
    }

    public static String toString(@BluetoothDeviceTypeEnum int deviceType) {
        switch (deviceType) {
            case UNKNOWN:
                return "UNKNOWN";
            case CLASSIC:
                return "CLASSIC";
            case LE:
                return "LE";
            case DUAL:
                return "DUAL";
            default:
                // Reached by ints outside the four codes despite the annotation; for example, 7
                // prints as UNKNOWN_7.
                return "UNKNOWN_" + deviceType;
        }
    }
}
