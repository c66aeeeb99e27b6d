/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: a pedal
 * monitor reading of one side (cadence, pedalling efficiency, torque in N-m as 1/256 steps, and
 * the raw normal and tangential force components around the pedal stroke), number 0xFF05 in the
 * manufacturer-specific range, built on the SDK's Mesg base like the SDK's own messages.
 */
package com.garmin.fit;

public class WahooPedalMonitorMesg extends Mesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN + 5;

    public static final int TimestampFieldNum = 253;

    public static final int SideFieldNum = 0;

    public static final int CadenceFieldNum = 1;

    public static final int EfficiencyFieldNum = 2;

    public static final int TorqueFieldNum = 3;

    public static final int NormalFieldNum = 4;

    public static final int TangentFieldNum = 5;

    protected static final Mesg wahooPedalMonitorMesg;

    static {
        wahooPedalMonitorMesg = new Mesg("pedal_monitor", MESG_NUM);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "timestamp", TimestampFieldNum, Fit.BASE_TYPE_UINT32, 1, "s", Profile.Type.DATE_TIME);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "side", SideFieldNum, Fit.BASE_TYPE_ENUM, 1, "", Profile.Type.SIDE);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "cadence", CadenceFieldNum, Fit.BASE_TYPE_UINT8, 1, "rpm", Profile.Type.UINT8);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "efficiency", EfficiencyFieldNum, Fit.BASE_TYPE_UINT8, 1, "%", Profile.Type.UINT8);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "torque", TorqueFieldNum, Fit.BASE_TYPE_UINT16, 256, "N-m", Profile.Type.UINT16);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "normal", NormalFieldNum, Fit.BASE_TYPE_UINT8, 1, "", Profile.Type.UINT8);
        VendorMesgProfile.addField(wahooPedalMonitorMesg, "tangent", TangentFieldNum, Fit.BASE_TYPE_UINT8, 1, "", Profile.Type.UINT8);
    }

    public WahooPedalMonitorMesg() {
        super(wahooPedalMonitorMesg);
    }

    public WahooPedalMonitorMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, wahooPedalMonitorMesg.getName(), wahooPedalMonitorMesg::getField);
    }

    /** Adds the field from this message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, wahooPedalMonitorMesg::getField);
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    public DateTime getTimestamp() {
        return timestampToDateTime(getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD));
    }

    public void setTimestamp(DateTime timestamp) {
        setFieldValue(TimestampFieldNum, 0, timestamp.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Side getSide() {
        Short value = getFieldShortValue(SideFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        if (value == null) {
            return null;
        }
        return Side.getByValue(value);
    }

    public void setSide(Side side) {
        setFieldValue(SideFieldNum, 0, side.value, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short getCadence() {
        return getFieldShortValue(CadenceFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setCadence(Short cadence) {
        setFieldValue(CadenceFieldNum, 0, cadence, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short getEfficiency() {
        return getFieldShortValue(EfficiencyFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setEfficiency(Short efficiency) {
        setFieldValue(EfficiencyFieldNum, 0, efficiency, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    /** Torque in N-m. */
    public Float getTorque() {
        return getFieldFloatValue(TorqueFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setTorque(Float torque) {
        setFieldValue(TorqueFieldNum, 0, torque, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short[] getNormal() {
        return getFieldShortValues(NormalFieldNum, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public int getNumNormal() {
        return getNumFieldValues(NormalFieldNum, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short getNormal(int index) {
        return getFieldShortValue(NormalFieldNum, index, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setNormal(int index, Short normal) {
        setFieldValue(NormalFieldNum, index, normal, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short[] getTangent() {
        return getFieldShortValues(TangentFieldNum, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public int getNumTangent() {
        return getNumFieldValues(TangentFieldNum, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Short getTangent(int index) {
        return getFieldShortValue(TangentFieldNum, index, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setTangent(int index, Short tangent) {
        setFieldValue(TangentFieldNum, index, tangent, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
