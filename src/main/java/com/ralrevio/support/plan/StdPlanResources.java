/*
 * Turns plan schedule times and plan source types into display string ids or resolved strings.
 * Each id-returning method has a Context overload that resolves its result through
 * ToString.fromStrOrId.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.R;

import java.util.Locale;

public class StdPlanResources {

    /**
     * A positive age means a past day: every past day gives YESTERDAY, e.g. age 3. Age 0 gives
     * TODAY, -1 to -6 gives THIS_WEEK, and -7 or below gives LATER. Null gives NOT_SCHEDULED.
     */
    public static int getScheduledStartTitleStrId(TimeInstant scheduledStartTime) {
        if (scheduledStartTime == null) {
            return R.string.NOT_SCHEDULED;
        } else {
            long ageInMidnights = scheduledStartTime.getAgeInMidnights();
            if (ageInMidnights > 0) {
                return R.string.YESTERDAY;
            } else if (ageInMidnights == 0) {
                return R.string.TODAY;
            } else if (ageInMidnights >= -6) {
                return R.string.THIS_WEEK;
            } else {
                return R.string.LATER;
            }
        }
    }

    /**
     * Returns either an Integer string id or a String, and unlike the title method it needs a
     * non-null time. For example, -3 gives the weekday abbreviation, -10 gives NEXT_WEEK, and 2 or
     * -14 gives the upper-cased day and month.
     */
    public static Object getScheduledStartTimeStr(TimeInstant scheduledStartTime) {
        long ageInMidnights = scheduledStartTime.getAgeInMidnights();

        if (ageInMidnights == 0) return R.string.TODAY;
        if (ageInMidnights == 1) return R.string.YESTERDAY;

        if (ageInMidnights == -1) return R.string.TOMORROW;
        if (ageInMidnights <= -2 && ageInMidnights >= -6) return scheduledStartTime.format("EEE");

        if (ageInMidnights <= -7 && ageInMidnights >= -13) return R.string.NEXT_WEEK;

        return scheduledStartTime.format("d LLL").toUpperCase(Locale.getDefault());
    }

    public static String getScheduledStartTimeStr(Context context,
                                                  TimeInstant scheduledStartTime) {
        return ToString.fromStrOrId(context, getScheduledStartTimeStr(scheduledStartTime));
    }

    // Maps a plan source type to the string id of its display name
    public static int toString(int source) {
        // Sources 0 and 5 share WAHOO, and 3 and 255 share SD_CARD; an unlisted source is asserted
        // and then also falls back to SD_CARD.
        switch (source) {
            case 0:
                return R.string.WAHOO;
            case 1:
                return R.string.share_site_trainingpeaks;
            case 2:
                return R.string.share_site_todaysplan;
            case 7:
                return R.string.share_site_todaysplan_world_tour;
            case 5:
                return R.string.WAHOO;
            case 8:
                return R.string.share_site_systm;
            case 4:
                return R.string.TEAM_INEOS;
            case 6:
                return R.string.share_site_trainerroad;
            case 3:
                return R.string.SD_CARD;
            case 255:
                return R.string.SD_CARD;
            default:
                Log.assert_(source);
                return R.string.SD_CARD;

        }
    }

    public static String toString(Context context, int source) {
        return ToString.fromStrOrId(context, toString(source));
    }
}
