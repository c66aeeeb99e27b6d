/*
 * Stand-in for a vendor message of the FIT SDK that com.garmin:fit 21.141.0 lacks: a segment
 * leaderboard entry with the fields of the SDK's own (SegmentLeaderboardEntryMesg: name, type,
 * group key, activity id, segment time in seconds, activity id string) and the segment's UUID,
 * number 0xFF06 in the manufacturer-specific range, built on the SDK's Mesg base like the SDK's
 * own messages. It is also the app's ICruxFitWahooSegmentLeaderboardEntryMesg, as which the
 * decoder hands it on.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;

public class WahooSegmentLeaderboardEntryMesg extends Mesg implements ICruxFitWahooSegmentLeaderboardEntryMesg {

    /** Message number in the manufacturer-specific range. */
    public static final int MESG_NUM = VendorMesgProfile.MFG_RANGE_MIN + 6;

    public static final int MessageIndexFieldNum = 254;

    public static final int NameFieldNum = 0;

    public static final int TypeFieldNum = 1;

    public static final int GroupPrimaryKeyFieldNum = 2;

    public static final int ActivityIdFieldNum = 3;

    public static final int SegmentTimeFieldNum = 4;

    public static final int ActivityIdStringFieldNum = 5;

    public static final int SegmentUuidFieldNum = 6;

    protected static final Mesg wahooSegmentLeaderboardEntryMesg;

    static {
        wahooSegmentLeaderboardEntryMesg = new Mesg("segment_leaderboard_entry_uuid", MESG_NUM);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "message_index", MessageIndexFieldNum, Fit.BASE_TYPE_UINT16, 1, "", Profile.Type.MESSAGE_INDEX);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "name", NameFieldNum, Fit.BASE_TYPE_STRING, 1, "", Profile.Type.STRING);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "type", TypeFieldNum, Fit.BASE_TYPE_ENUM, 1, "", Profile.Type.SEGMENT_LEADERBOARD_TYPE);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "group_primary_key", GroupPrimaryKeyFieldNum, Fit.BASE_TYPE_UINT32, 1, "", Profile.Type.UINT32);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "activity_id", ActivityIdFieldNum, Fit.BASE_TYPE_UINT32, 1, "", Profile.Type.UINT32);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "segment_time", SegmentTimeFieldNum, Fit.BASE_TYPE_UINT32, 1000, "s", Profile.Type.UINT32);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "activity_id_string", ActivityIdStringFieldNum, Fit.BASE_TYPE_STRING, 1, "", Profile.Type.STRING);
        VendorMesgProfile.addField(wahooSegmentLeaderboardEntryMesg, "segment_uuid", SegmentUuidFieldNum, Fit.BASE_TYPE_STRING, 1, "", Profile.Type.STRING);
    }

    public WahooSegmentLeaderboardEntryMesg() {
        super(wahooSegmentLeaderboardEntryMesg);
    }

    public WahooSegmentLeaderboardEntryMesg(Mesg mesg) {
        super(mesg);
        VendorMesgProfile.applyProfile(this, wahooSegmentLeaderboardEntryMesg.getName(), wahooSegmentLeaderboardEntryMesg::getField);
    }

    /** Adds the field from this message's definition when it is first set. */
    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        VendorMesgProfile.addMissingField(this, num, wahooSegmentLeaderboardEntryMesg::getField);
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    @Override
    public Integer getMessageIndex() {
        return getFieldIntegerValue(MessageIndexFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setMessageIndex(Integer messageIndex) {
        setFieldValue(MessageIndexFieldNum, 0, messageIndex, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    /** The entry's name field, as the SDK's own leaderboard entry gives it. */
    @Override
    public String getName() {
        return getFieldStringValue(NameFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setName(String name) {
        setFieldValue(NameFieldNum, 0, name, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public String getSegmentUuid() {
        return getFieldStringValue(SegmentUuidFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setSegmentUuid(String segmentUuid) {
        setFieldValue(SegmentUuidFieldNum, 0, segmentUuid, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public SegmentLeaderboardType getType() {
        Short value = getFieldShortValue(TypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        if (value == null) {
            return null;
        }
        return SegmentLeaderboardType.getByValue(value);
    }

    /** The raw leaderboard type (a SegmentLeaderboardType value); 0xFF, FIT's invalid enum, when absent. */
    @Override
    public int getSegmentLeaderboardType() {
        Short value = getFieldShortValue(TypeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
        return value == null ? 0xFF : value;
    }

    public void setType(SegmentLeaderboardType type) {
        setFieldValue(TypeFieldNum, 0, type.value, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public Long getGroupPrimaryKey() {
        return getFieldLongValue(GroupPrimaryKeyFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setGroupPrimaryKey(Long groupPrimaryKey) {
        setFieldValue(GroupPrimaryKeyFieldNum, 0, groupPrimaryKey, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public Long getActivityId() {
        return getFieldLongValue(ActivityIdFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setActivityId(Long activityId) {
        setFieldValue(ActivityIdFieldNum, 0, activityId, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    /** The segment time in seconds. */
    @Override
    public Float getSegmentTime() {
        return getFieldFloatValue(SegmentTimeFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setSegmentTime(Float segmentTime) {
        setFieldValue(SegmentTimeFieldNum, 0, segmentTime, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    @Override
    public String getActivityIdString() {
        return getFieldStringValue(ActivityIdStringFieldNum, 0, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }

    public void setActivityIdString(String activityIdString) {
        setFieldValue(ActivityIdStringFieldNum, 0, activityIdString, Fit.SUBFIELD_INDEX_MAIN_FIELD);
    }
}
