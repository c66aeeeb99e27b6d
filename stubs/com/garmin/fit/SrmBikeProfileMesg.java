/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: the calibration
 * profile of an SRM power meter (slope as received and as set by the user, stored zero offset) for
 * one device index, number 0xFF02 in the manufacturer-specific range, built on the SDK's Mesg base
 * like the SDK's own messages.
 */
package com.garmin.fit;

public class SrmBikeProfileMesg extends Mesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN + 2;

    public static final int TimestampFieldNum = 253;

    public static final int DeviceIndexFieldNum = 0;

    public static final int ReceivedSlopeFieldNum = 1;

    public static final int UserSlopeFieldNum = 2;

    public static final int StoredZeroOffsetFieldNum = 3;

    protected static final Mesg srmBikeProfileMesg;

    static {
        srmBikeProfileMesg = new Mesg("srm_bike_profile", MESG_NUM);
        VendorMesgProfile.addField(srmBikeProfileMesg, "timestamp", TimestampFieldNum, Fit.BASE_TYPE_UINT32, 1, "s", Profile.Type.DATE_TIME);
        VendorMesgProfile.addField(srmBikeProfileMesg, "device_index", DeviceIndexFieldNum, Fit.BASE_TYPE_UINT8, 1, "", Profile.Type.DEVICE_INDEX);
        VendorMesgProfile.addField(srmBikeProfileMesg, "received_slope", ReceivedSlopeFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.UINT16);
        VendorMesgProfile.addField(srmBikeProfileMesg, "user_slope", UserSlopeFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.UINT16);
        VendorMesgProfile.addField(srmBikeProfileMesg, "stored_zero_offset", StoredZeroOffsetFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.UINT16);
    }

    public SrmBikeProfileMesg() {
        super(srmBikeProfileMesg);
    }

    public SrmBikeProfileMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, srmBikeProfileMesg.getName(), srmBikeProfileMesg::getField);
    }

    /** Adds the field from this message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, srmBikeProfileMesg::getField);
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

    public Integer getReceivedSlope() {
        return getFieldIntegerValue(ReceivedSlopeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setReceivedSlope(Integer receivedSlope) {
        setFieldValue(ReceivedSlopeFieldNum, 0, receivedSlope, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Integer getUserSlope() {
        return getFieldIntegerValue(UserSlopeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setUserSlope(Integer userSlope) {
        setFieldValue(UserSlopeFieldNum, 0, userSlope, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Integer getStoredZeroOffset() {
        return getFieldIntegerValue(StoredZeroOffsetFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setStoredZeroOffset(Integer storedZeroOffset) {
        setFieldValue(StoredZeroOffsetFieldNum, 0, storedZeroOffset, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
