/*
 * Holds manufacturer identification values the caller has already taken from page 80. It parses
 * nothing itself; it only stores and returns the three numbers.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.connector.packets.Packet;

/**
 * ANT+ common page 80 (manufacturer identification): hardware revision, manufacturer id and model
 * number.
 */
public class ANTManufacturerIdentificationPacket extends Packet {

    private final int mHardwareRevision;
    private final int mManufacturer;
    private final int mModelNumber;

    /**
     * Values are stored as given, with no range check.
     */
    public ANTManufacturerIdentificationPacket(int hardwareRevision, int manufacturer, int modelNumber) {
        super(234);
        mHardwareRevision = hardwareRevision;
        mManufacturer = manufacturer;
        mModelNumber = modelNumber;
    }

    public int getHardwareRevision() {
        return mHardwareRevision;
    }

    public int getManufacturer() {
        return mManufacturer;
    }

    public int getModelNumber() {
        return mModelNumber;
    }

    @Override
    public String toString() {
        return "ANTManufacturerIdentificationPacket [hw=" + mHardwareRevision + " manufacturer=" + mManufacturer
                + " model=" + mModelNumber + "]";
    }
}
