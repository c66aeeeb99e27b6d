package com.ralrevio.support.segments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.garmin.fit.SegmentLeaderboardType;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;

public enum StdSegmentEffortType {
    /**
     * The user's personal record for the segment.
     */
    PR,
    /**
     * The KOM (QOM) effort time for the segment.
     */
    KOM,
    /**
     * The last effort the user attempted on the segment.
     */
    LAST;

    /**
     * All defined values.
     */
    public static final StdSegmentEffortType[] VALUES = StdSegmentEffortType.values();

    /**
     * Convert {@link com.garmin.fit.SegmentLeaderboardType} to {@link StdSegmentEffortType}.
     *
     * @return the matching type, or null if there is none
     */
    public static StdSegmentEffortType fromSegmentLeaderboardType(int segmentLeaderboardType) {
        // Only these two raw values are mapped. Every other value, including those for other
        // leaderboard types, returns null.
        switch (segmentLeaderboardType) {
            case 7:
                return PR;

            case 5:
                return KOM;

            default:
                return null;
        }
    }

    /**
     * Convert {@link StdSegmentEffortType} to {@link com.garmin.fit.SegmentLeaderboardType}.
     */
    public SegmentLeaderboardType getSegmentLeaderboardType() {
        switch (this) {
            case PR:
                return SegmentLeaderboardType.PR;

            case KOM:
                return SegmentLeaderboardType.KOM;

            // LAST has no leaderboard equivalent and maps to INVALID.
            case LAST:
                return SegmentLeaderboardType.INVALID;

            default:
                Log.assert_(name());
                return SegmentLeaderboardType.INVALID;
        }
    }

    /**
     * @return localized segment effort type display string.
     */
    @NonNull
    public String getString(@NonNull Context context) {
        // Only PR and KOM have a string. LAST yields resource id 0, which getString cannot
        // resolve, so this must not be called for LAST.
        final int stringId = getStringId();
        return context.getString(stringId);
    }

    /**
     * @return the R.string.segments_target_* resource id for the effort type
     */
    @StringRes
    public int getStringId() {
        switch (this) {
            case PR:
                return R.string.segments_target_pr;

            case KOM:
                // Gender type 1 shows the QOM label
                if (StdCfgManager.get().getUserGenderType() == 1) {
                    return R.string.segments_target_qom;
                } else {
                    return R.string.segments_target_kom;
                }

            case LAST:
            default:
                return 0;
        }
    }

}
