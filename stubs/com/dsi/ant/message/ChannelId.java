/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message;

/** The id of an ANT channel: device number, device type and transmission type. */
public class ChannelId {

    private final int mDeviceNumber;

    private final int mDeviceType;

    private final int mTransmissionType;

    public ChannelId(int deviceNumber, int deviceType, int transmissionType) {
        mDeviceNumber = deviceNumber;
        mDeviceType = deviceType;
        mTransmissionType = transmissionType;
    }

    public int getDeviceNumber() {
        return mDeviceNumber;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getTransmissionType() {
        return mTransmissionType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelId)) {
            return false;
        }
        final ChannelId that = (ChannelId) o;
        return mDeviceNumber == that.mDeviceNumber && mDeviceType == that.mDeviceType
                && mTransmissionType == that.mTransmissionType;
    }

    @Override
    public int hashCode() {
        return (mDeviceNumber * 31 + mDeviceType) * 31 + mTransmissionType;
    }

    @Override
    public String toString() {
        return "ChannelId [" + mDeviceNumber + ":" + mDeviceType + ":" + mTransmissionType + "]";
    }
}
