/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: a custom
 * numeric value of a workout (a type code, a sub-type code and the value), number 0xFF04 in the
 * manufacturer-specific range, built on the SDK's Mesg base like the SDK's own messages. Its
 * listener hands it on as the app's ICruxFitWahooCustomNumMesg.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooCustomNumMesg;

public class WahooCustomNumMesg extends Mesg implements ICruxFitWahooCustomNumMesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN + 4;

    public static final int TimestampFieldNum = 253;

    public static final int TypeFieldNum = 0;

    public static final int SubTypeFieldNum = 1;

    public static final int ValueFieldNum = 2;

    protected static final Mesg wahooCustomNumMesg;

    static {
        wahooCustomNumMesg = new Mesg("custom_num", MESG_NUM);
        VendorMesgProfile.addField(wahooCustomNumMesg, "timestamp", TimestampFieldNum, Fit.BASE_TYPE_UINT32, 1, "s", Profile.Type.DATE_TIME);
        VendorMesgProfile.addField(wahooCustomNumMesg, "type", TypeFieldNum, Fit.BASE_TYPE_UINT8, 1, "", Profile.Type.UINT8);
        VendorMesgProfile.addField(wahooCustomNumMesg, "sub_type", SubTypeFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.UINT16);
        VendorMesgProfile.addField(wahooCustomNumMesg, "value", ValueFieldNum, Fit.BASE_TYPE_FLOAT64, 1, "", Profile.Type.FLOAT64);
    }

    public WahooCustomNumMesg() {
        super(wahooCustomNumMesg);
    }

    public WahooCustomNumMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, wahooCustomNumMesg.getName(), wahooCustomNumMesg::getField);
    }

    /** Adds the field from this message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, wahooCustomNumMesg::getField);
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    public DateTime getTimestamp() {
        return timestampToDateTime(getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD));
    }

    public void setTimestamp(DateTime timestamp) {
        setFieldValue(TimestampFieldNum, 0, timestamp.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    /** Milliseconds since 1970 of the timestamp; 0 when the message has none. */
    @Override
    public long getTimeMs() {
        Long timestamp = getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        return timestamp == null ? 0L : timestamp * 1000L + DateTime.OFFSET;
    }

    @Override
    public Integer getType() {
        return getFieldIntegerValue(TypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setType(Short type) {
        setFieldValue(TypeFieldNum, 0, type, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public Integer getSubType() {
        return getFieldIntegerValue(SubTypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setSubType(Integer subType) {
        setFieldValue(SubTypeFieldNum, 0, subType, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public Double getValue() {
        return getFieldDoubleValue(ValueFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setValue(Double value) {
        setFieldValue(ValueFieldNum, 0, value, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
