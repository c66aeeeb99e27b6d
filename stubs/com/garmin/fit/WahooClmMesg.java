/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: a sensor's CLM
 * diagnostic message (its bytes and their count) for one device index, number 0xFF03 in the
 * manufacturer-specific range, built on the SDK's Mesg base like the SDK's own messages.
 */
package com.garmin.fit;

public class WahooClmMesg extends Mesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN + 3;

    public static final int TimestampFieldNum = 253;

    public static final int DeviceIndexFieldNum = 0;

    public static final int DataLenFieldNum = 1;

    public static final int DataFieldNum = 2;

    protected static final Mesg wahooClmMesg;

    static {
        wahooClmMesg = new Mesg("clm", MESG_NUM);
        VendorMesgProfile.addField(wahooClmMesg, "timestamp", TimestampFieldNum, Fit.BASE_TYPE_UINT32, 1, "s", Profile.Type.DATE_TIME);
        VendorMesgProfile.addField(wahooClmMesg, "device_index", DeviceIndexFieldNum, Fit.BASE_TYPE_UINT8, 1, "", Profile.Type.DEVICE_INDEX);
        VendorMesgProfile.addField(wahooClmMesg, "data_len", DataLenFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.UINT16);
        VendorMesgProfile.addField(wahooClmMesg, "data", DataFieldNum, Fit.BASE_TYPE_BYTE, 1, "", Profile.Type.BYTE);
    }

    public WahooClmMesg() {
        super(wahooClmMesg);
    }

    public WahooClmMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, wahooClmMesg.getName(), wahooClmMesg::getField);
    }

    /** Adds the field from this message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, wahooClmMesg::getField);
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    public DateTime getTimestamp() {
        return timestampToDateTime(getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD));
    }

    public void setTimestamp(DateTime timestamp) {
        setFieldValue(TimestampFieldNum, 0, timestamp.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short getDeviceIndex() {
        return getFieldShortValue(DeviceIndexFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setDeviceIndex(Short deviceIndex) {
        setFieldValue(DeviceIndexFieldNum, 0, deviceIndex, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Integer getDataLen() {
        return getFieldIntegerValue(DataLenFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setDataLen(Integer dataLen) {
        setFieldValue(DataLenFieldNum, 0, dataLen, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Byte[] getData() {
        return getFieldByteValues(DataFieldNum, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public int getNumData() {
        return getNumFieldValues(DataFieldNum, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Byte getData(int index) {
        return getFieldByteValue(DataFieldNum, index, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setData(int index, Byte data) {
        setFieldValue(DataFieldNum, index, data, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
