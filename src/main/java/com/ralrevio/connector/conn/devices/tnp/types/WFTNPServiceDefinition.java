/*
 * Value holder for a discovered service: the UUID bytes sent on the network, their text form, and
 * a characteristic list set after discovery. Equality and hashing use the bytes only.
 */
package com.ralrevio.connector.conn.devices.tnp.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A service of a TNP device: its 128-bit UUID and, once discovered, its characteristics. Two
 * definitions are equal when their UUIDs are.
 */
public class WFTNPServiceDefinition {

    private final byte[] mUuid;

    private final String mUuidString;

    /**
     * Starts empty so that getCharacteristics and toString work before discovery.
     */
    private List<WFTNPCharacteristicDefinition> mCharacteristics = new ArrayList<>();

    /**
     * @param uuid       the 16 UUID bytes as sent on the network
     * @param uuidString the same UUID in text form
     */
    public WFTNPServiceDefinition(byte[] uuid, String uuidString) {
        mUuid = uuid;
        mUuidString = uuidString;
    }

    public byte[] getUuid() {
        return mUuid;
    }

    public String getUuidString() {
        return mUuidString;
    }

    public List<WFTNPCharacteristicDefinition> getCharacteristics() {
        // Returns the live list, so changes made through it alter this service.
        return mCharacteristics;
    }

    public void setCharacteristics(List<WFTNPCharacteristicDefinition> characteristics) {
        // Stores a copy, so later changes to the caller's list don't reach this service.
        mCharacteristics = new ArrayList<>(characteristics);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof WFTNPServiceDefinition) && Arrays.equals(mUuid, ((WFTNPServiceDefinition) o).mUuid);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mUuid);
    }

    @Override
    public String toString() {
        return "WFTNPServiceDefinition [" + mUuidString + " chars=" + mCharacteristics.size() + "]";
    }
}
