/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: the workout id
 * message (workout id, the app's workout type code and the app token), number 0xFF00 in the
 * manufacturer-specific range, built on the SDK's Mesg base like the SDK's own messages. It is
 * also the app's ICruxFitWahooIdMesg, as which the decoder hands it on.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;

public class WahooIdMesg extends Mesg implements ICruxFitWahooIdMesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN;

    public static final int TimestampFieldNum = 253;

    public static final int WorkoutIdFieldNum = 0;

    public static final int StdWorkoutTypeFieldNum = 1;

    public static final int AppTokenFieldNum = 2;

    protected static final Mesg wahooIdMesg;

    static {
        wahooIdMesg = new Mesg("workout_id", MESG_NUM);
        VendorMesgProfile.addField(wahooIdMesg, "timestamp", TimestampFieldNum, Fit.BASE_TYPE_UINT32, 1, "s", Profile.Type.DATE_TIME);
        VendorMesgProfile.addField(wahooIdMesg, "workout_id", WorkoutIdFieldNum, Fit.BASE_TYPE_UINT32, 1, "", Profile.Type.UINT32);
        VendorMesgProfile.addField(wahooIdMesg, "std_workout_type", StdWorkoutTypeFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.UINT16);
        VendorMesgProfile.addField(wahooIdMesg, "app_token", AppTokenFieldNum, Fit.BASE_TYPE_STRING, 1, "", Profile.Type.STRING);
    }

    public WahooIdMesg() {
        super(wahooIdMesg);
    }

    public WahooIdMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, wahooIdMesg.getName(), wahooIdMesg::getField);
    }

    /** Adds the field from this message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, wahooIdMesg::getField);
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    public DateTime getTimestamp() {
        return timestampToDateTime(getFieldLongValue(TimestampFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD));
    }

    public void setTimestamp(DateTime timestamp) {
        setFieldValue(TimestampFieldNum, 0, timestamp.getTimestamp(), Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public Long getWorkoutId() {
        return getFieldLongValue(WorkoutIdFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setWorkoutId(Long workoutId) {
        setFieldValue(WorkoutIdFieldNum, 0, workoutId, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public Integer getStdWorkoutType() {
        return getFieldIntegerValue(StdWorkoutTypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setStdWorkoutType(Integer stdWorkoutType) {
        setFieldValue(StdWorkoutTypeFieldNum, 0, stdWorkoutType, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public String getAppToken() {
        return getFieldStringValue(AppTokenFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setAppToken(String appToken) {
        setFieldValue(AppTokenFieldNum, 0, appToken, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
