/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: a record taken
 * while the timer is paused. It has the fields of the SDK's record message (RecordMesg, defined by
 * the SDK's profile) under its own number, 0xFF01 in the manufacturer-specific range, so that
 * readers of plain records skip it.
 */
package com.garmin.fit;

public class PausedRecordMesg extends RecordMesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN + 1;

    protected static final Mesg pausedRecordMesg = new Mesg("paused_record", MESG_NUM);

    public PausedRecordMesg() {
        super(pausedRecordMesg);
    }

    public PausedRecordMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, pausedRecordMesg.getName(), PausedRecordMesg::recordField);
    }

    /** Adds the field from the record message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, PausedRecordMesg::recordField);
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    /** The record message's definition of a field, or null where the SDK's profile has none. */
    private static Field recordField(int num) {
        Field field = Factory.createField(MesgNum.RECORD, num);
        return "unknown".equals(field.getName()) ? null : field;
    }
}
