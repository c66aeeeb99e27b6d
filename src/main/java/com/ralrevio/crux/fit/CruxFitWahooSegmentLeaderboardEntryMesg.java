/*
 * Wraps a native Wahoo segment leaderboard entry handle and exposes its activity id, group key,
 * message index, name, segment uuid and segment time. Numeric fields pass through CruxFitValid
 * uint32 or uint16 checks and may be null. String fields come straight from native. The
 * leaderboard type is a constant, not a native read.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitWahooSegmentLeaderboardEntryMesg extends CruxObject implements ICruxFitWahooSegmentLeaderboardEntryMesg {

    private static final String TAG = "CruxFitWahooSegmentLeaderboardEntryMesg";

    public CruxFitWahooSegmentLeaderboardEntryMesg(long cppObj) {
        initCppObj(cppObj);
    }

    //
    // ICruxFitWahooSegmentLeaderboardEntryMesg
    //

    @Nullable
    @Override
    public Long getActivityId() {
        // A uint32 is boxed as Long so ids above Integer.MAX_VALUE stay positive; the group key
        // uses the same path.
        return CruxFitValid.uint32(get_activity_id(mCppObj));
    }

    @Nullable
    @Override
    public String getActivityIdString() {
        // Strings come straight from native with no empty-string or validity check.
        return get_activity_id_string(mCppObj);
    }

    @Nullable
    @Override
    public Long getGroupPrimaryKey() {
        return CruxFitValid.uint32(get_group_primary_key(mCppObj));
    }

    @Nullable
    @Override
    public Integer getMessageIndex() {
        return CruxFitValid.uint16(get_message_index(mCppObj));
    }

    @Nullable
    @Override
    public String getName() {
        return get_name(mCppObj);
    }

    @Override
    public int getSegmentLeaderboardType() {
        // Always reports 0xFF, whatever the native message holds.
        return 0xFF;
    }

    @Nullable
    @Override
    public Float getSegmentTime() {
        long v = get_segment_time(mCppObj);
        // The helper result serves only as a validity test; the returned float is the raw long
        // cast without scaling, so a raw 345 gives 345.0.
        return CruxFitValid.uint32(v) != null ? (float) v : null;
    }

    @Nullable
    @Override
    public String getSegmentUuid() {
        return get_segment_uuid(mCppObj);
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    //
    // Private
    //

    private static native int get_message_index(long cObj);

    private static native long get_group_primary_key(long cObj);

    private static native long get_activity_id(long cObj);

    private static native String get_segment_uuid(long cObj);

    private static native String get_name(long cObj);

    private static native long get_segment_time(long cObj);

    private static native String get_activity_id_string(long cObj);
}
