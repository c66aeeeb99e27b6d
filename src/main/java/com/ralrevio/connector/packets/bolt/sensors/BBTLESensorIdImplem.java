/*
 * Immutable value that identifies a Bluetooth LE sensor by its address and advertising name, with
 * equality and hashing over both strings.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.connector.capabilities.bolt.BoltSensor;

public class BBTLESensorIdImplem implements BoltSensor.BBTLESensorId {

    private final String mBtAddress;
    private final String mAdvertisingName;

    public BBTLESensorIdImplem(String btAddress, String advertisingName) {
        mBtAddress = btAddress;
        mAdvertisingName = advertisingName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BBTLESensorIdImplem that = (BBTLESensorIdImplem) o;
        // Both fields must be non-null, because equals and hashCode dereference them and a null
        // would throw NullPointerException.
        if (!mBtAddress.equals(that.mBtAddress)) return false;
        if (!mAdvertisingName.equals(that.mAdvertisingName)) return false;
        return true;
    }

    @Override
    public String getAdvertisingName() {
        return mAdvertisingName;
    }

    @Override
    public String getBtAddress() {
        return mBtAddress;
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes as address * 31 + name, so swapping address and name
        // gives a different hash.
        return mBtAddress.hashCode() * 31 + mAdvertisingName.hashCode();
    }

    @Override
    public String toString() {
        return "BBTLESensorIdImplem [" + mBtAddress + " " + mAdvertisingName + "]";
    }
}
