/*
 * Converts between 16-bit Bluetooth descriptor ids and their 128-bit UUIDs on the Bluetooth base
 * UUID. getUuid places the id in bits 32 to 47 of the most significant half. fromUuid checks every
 * other bit against the base and then extracts the id.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import java.util.UUID;

/**
 * 16-bit Bluetooth descriptor ids as plain ints, with their full UUIDs.
 */
public class BluetoothDescriptorType {

    /** Characteristic Extended Properties (0x2900). */
    public static final int CHARACTERISTIC_EXTENDED_PROPERTIES = 0x2900;
    /** Characteristic User Description (0x2901). */
    public static final int CHARACTERISTIC_USER_DESCRIPTION = 0x2901;
    /** Client Characteristic Configuration (0x2902), the notification/indication switch. */
    public static final int CLIENT_CHARACTERISTIC_CONFIGURATION = 0x2902;
    /** Server Characteristic Configuration (0x2903). */
    public static final int SERVER_CHARACTERISTIC_CONFIGURATION = 0x2903;
    /** Characteristic Presentation Format (0x2904). */
    public static final int CHARACTERISTIC_PRESENTATION_FORMAT = 0x2904;

    /** Returned by fromUuid for a UUID outside the Bluetooth base UUID. */
    public static final int UNKNOWN = -1;

    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private static final long BASE_UUID_MSB_LOW = 0x1000L;

    /**
     * @return the UUID of a 16-bit descriptor id on the Bluetooth base UUID
     */
    public static UUID getUuid(int descriptorType) {
        // For example, 0x2902 gives most significant bits 0x0000290200001000, which is UUID
        // 00002902-0000-1000-8000-00805f9b34fb; the mask drops any argument bits above the lowest
        // 16.
        return new UUID(((long) (descriptorType & 0xFFFF) << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
    }

    /**
     * @return the 16-bit id of a descriptor UUID, or UNKNOWN when it is not on the base UUID
     */
    public static int fromUuid(UUID uuid) {
        // The mask clears the 16 id bits, so all remaining bits must equal the base exactly; any
        // 16-bit id passes, not only the constants above, and null gives UNKNOWN.
        if (uuid == null || uuid.getLeastSignificantBits() != BASE_UUID_LSB
                || (uuid.getMostSignificantBits() & 0xFFFF0000FFFFFFFFL) != BASE_UUID_MSB_LOW) {
            return UNKNOWN;
        }
        return (int) ((uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
    }
}
