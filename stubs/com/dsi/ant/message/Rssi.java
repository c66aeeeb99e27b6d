/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.message;

/** The signal strength the radio measured for a message. */
public class Rssi {

    public enum RssiMeasurementType {
        DBM,
        UNKNOWN
    }

    /** ANT measurement type byte of a dBm value. */
    static final int MEASUREMENT_TYPE_DBM = 0x20;

    private final RssiMeasurementType mMeasurementType;

    private final int mRssiValue;

    public Rssi(int rawMeasurementType, int rssiValue) {
        mMeasurementType = (rawMeasurementType == MEASUREMENT_TYPE_DBM) ? RssiMeasurementType.DBM : RssiMeasurementType.UNKNOWN;
        mRssiValue = rssiValue;
    }

    public RssiMeasurementType getMeasurementType() {
        return mMeasurementType;
    }

    public int getRssiValue() {
        return mRssiValue;
    }

    @Override
    public String toString() {
        return "Rssi [" + mMeasurementType + " " + mRssiValue + "]";
    }
}
