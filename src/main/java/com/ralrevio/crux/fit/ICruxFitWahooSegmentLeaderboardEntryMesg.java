/*
 * Describes one leaderboard entry of a segment: the segment uuid, the entry's name, type and
 * segment time, a group key and message index, and the activity id given both as a number and as a
 * string.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT Wahoo segment leaderboard entry message. Getters that may return null return it when the
 * field is absent or invalid.
 */
public interface ICruxFitWahooSegmentLeaderboardEntryMesg extends ICruxFitMesg {

    @Nullable
    Long getActivityId();

    @Nullable
    String getActivityIdString();

    @Nullable
    Long getGroupPrimaryKey();

    @Nullable
    Integer getMessageIndex();

    @Nullable
    String getName();

    int getSegmentLeaderboardType();

    @Nullable
    Float getSegmentTime();

    @Nullable
    String getSegmentUuid();
}
