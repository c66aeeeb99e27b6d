/*
 * Immutable value that identifies an ANT sensor by its sensor type and device number. equals and
 * hashCode both use exactly these two fields, so ids with the same pair act as one key in
 * hash-based collections. toString renders the type name through CruxAntSensorType.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;

import java.util.Objects;

public class BANTSensorIdImplem implements BoltSensor.BANTSensorId {

    private final int mAntSensorType;
    private final int mDeviceNumber;

    public BANTSensorIdImplem(int antSensorType, int deviceNumber) {
        mAntSensorType = antSensorType;
        mDeviceNumber = deviceNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance of a subclass never equals an instance
        // of this class.
        if (o == null || getClass() != o.getClass()) return false;
        BANTSensorIdImplem that = (BANTSensorIdImplem) o;
        return mAntSensorType == that.mAntSensorType && mDeviceNumber == that.mDeviceNumber;
    }

    @Override
    public int getAntSensorType() {
        return mAntSensorType;
    }

    @Override
    public int getDeviceNumber() {
        return mDeviceNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAntSensorType, mDeviceNumber);
    }

    @Override
    public String toString() {
        return "BANTSensorIdImplem [" + CruxAntSensorType.toString(mAntSensorType) + ":" + mDeviceNumber + "]";
    }
}
