/*
 * Names the three ways a characteristic can report changes, and holds the two-byte little-endian
 * Client Characteristic Configuration values that select them. The int codes 0 to 2 belong to this
 * library and are not the bytes written.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * How a characteristic reports changes, as written to its Client Characteristic Configuration
 * descriptor: 0 indications, 1 notifications, 2 neither.
 */
public class BluetoothNotificationType {

    public static final int INDICATION = 0;
    public static final int NOTIFICATION = 1;
    public static final int DISABLED = 2;

    /** CCCD value enabling indications (bit 1). */
    public static final byte[] ENABLE_INDICATION_VALUE = {0x02, 0x00};

    /** CCCD value enabling notifications (bit 0). */
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};

    /** CCCD value turning both off. */
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};

    /**
     * Unlisted codes print with their number; for example, 5 gives UNKNOWN_5.
     */
    public static String toString(int notificationType) {
        switch (notificationType) {
            case INDICATION:
                return "INDICATION";
            case NOTIFICATION:
                return "NOTIFICATION";
            case DISABLED:
                return "DISABLED";
            default:
                return "UNKNOWN_" + notificationType;
        }
    }
}
