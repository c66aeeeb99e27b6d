/*
 * Holds a characteristic's UUID in byte and text form, an optional owning service, and properties
 * that addProperty fills in after construction. The text form is parsed on demand into a UUID and
 * then into a 16-bit BluetoothCharacteristicType. Invalid text gives UNKNOWN instead of an
 * exception. Identity is the UUID bytes alone.
 */
package com.ralrevio.connector.conn.devices.tnp.types;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

/**
 * A characteristic of a TNP device: its 128-bit UUID, the service it belongs to (when known) and
 * its properties: 0 read, 1 write, 2 notify.
 */
public class WFTNPCharacteristicDefinition {

    private static final String TAG = "WFTNPCharacteristicDefinition";

    /**
     * The ordinals match the property codes because addProperty indexes values() by the code, so
     * the order of the constants must not change.
     */
    private enum Property {
        READ,
        WRITE,
        NOTIFY
    }

    private final byte[] mUuid;

    private final String mUuidString;

    /**
     * The service the characteristic was discovered in, or null.
     */
    private final WFTNPServiceDefinition mService;

    /**
     * Empty until addProperty is called, and a repeated code adds nothing.
     */
    private final Set<Property> mProperties = EnumSet.noneOf(Property.class);

    /**
     * @param service the service, or null when the message gives none
     */
    public WFTNPCharacteristicDefinition(byte[] uuid, String uuidString, WFTNPServiceDefinition service) {
        mUuid = uuid;
        mUuidString = uuidString;
        mService = service;
    }

    /**
     * @param property 0 read, 1 write, 2 notify; others are ignored
     */
    public void addProperty(int property) {
        // Codes outside 0..2, e.g. 3 or −1, are logged and dropped.
        if (property >= 0 && property < Property.values().length) {
            mProperties.add(Property.values()[property]);
        } else {
            Log.w(TAG, "addProperty unknown", property);
        }
    }

    public boolean supportsRead() {
        return mProperties.contains(Property.READ);
    }

    public boolean supportsNotify() {
        return mProperties.contains(Property.NOTIFY);
    }

    public byte[] getUuidBytes() {
        return mUuid;
    }

    public String getUuidString() {
        return mUuidString;
    }

    /**
     * @return the UUID, or null when the text form is not a valid UUID
     */
    public UUID getUUID() {
        // Null text throws NullPointerException and malformed text throws
        // IllegalArgumentException; both yield null.
        try {
            return UUID.fromString(mUuidString);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * @return the 16-bit characteristic type of the UUID, BluetoothCharacteristicType.UNKNOWN when
     *         the UUID is invalid
     */
    public int getBluetoothCharacteristicType() {
        final UUID uuid = getUUID();
        return (uuid != null) ? BluetoothCharacteristicType.fromUuid(uuid) : BluetoothCharacteristicType.UNKNOWN;
    }

    @Override
    public boolean equals(Object o) {
        // Only the UUID bytes count, so the same UUID found under two services, or with different
        // properties, is equal.
        return (o instanceof WFTNPCharacteristicDefinition)
                && Arrays.equals(mUuid, ((WFTNPCharacteristicDefinition) o).mUuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same bytes that equals compares, which keeps the two consistent in sets and
        // maps.
        return Arrays.hashCode(mUuid);
    }

    @Override
    public String toString() {
        return "WFTNPCharacteristicDefinition [" + mUuidString + " " + (mService != null ? mService.getUuidString() + " " : "")
                + BluetoothCharacteristicType.toString(getBluetoothCharacteristicType()) + " " + mProperties + "]";
    }
}
