/*
 * Integer codes for the state given to onConnectionStateChanged, with a text form for logs.
 */
package com.ralrevio.connector.conn.devices.tnp.abstraction;

/**
 * States of a TNP (network) connection as the comms client reports them: 0 connected,
 * 1 disconnected, 2 refused by the device.
 */
public class WFTNPConnectionState {

    public static final int CONNECTED = 0;
    public static final int DISCONNECTED = 1;
    public static final int REFUSED = 2;

    public static String toString(int connectionState) {
        switch (connectionState) {
            case CONNECTED:
                return "CONNECTED";
            case DISCONNECTED:
                return "DISCONNECTED";
            case REFUSED:
                return "REFUSED";
            default:
                // Codes outside the three known ones still print; e.g. 7 gives "UNKNOWN_7", so the
                // raw value stays visible.
                return "UNKNOWN_" + connectionState;
        }
    }
}
