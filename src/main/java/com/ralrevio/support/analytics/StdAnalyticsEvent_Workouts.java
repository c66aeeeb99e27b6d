package com.ralrevio.support.analytics;

import android.content.Context;

import com.ralrevio.crux.sensor.CruxWahooProductTypeApp;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class StdAnalyticsEvent_Workouts extends StdAnalyticsEvent {

    /**
     * Properties are fixed at construction. Both durations use the same bucketing, so total and
     * active can be compared. Despite the "Sec" keys, the values are range labels, not seconds.
     */
    public StdAnalyticsEvent_Workouts(Context context, StdWorkoutId id, StdPeriodDao dao) {
        super(0, "Workouts");
        putProperty("ProductTypeApp", CruxWahooProductTypeApp.getAppCodeName(CruxWahooProductTypeApp.fromAppToken(id.getAppToken())));
        putProperty("WorkoutType", CruxWorkoutType.toString(dao.getCruxWorkoutType()));

        long totalDuration = dao.getTotalDurationMs();
        String totalDurationString = getDurationBucketString(totalDuration);
        putProperty("TotalDurationSec", totalDurationString);

        long activeDuration = dao.getActiveDurationMs();
        String activeDurationString = getDurationBucketString(activeDuration);
        putProperty("ActiveDurationSec", activeDurationString);
    }

    /**
     * Convert a duration in milliseconds to being in one of the following time ranges:
     * <p>
     *     {@code < 1 minute | 1 - 5 minutes | 5 - 15 minutes | 15 - 30 minutes
     *     | 30 minutes - 1 hour | 1 - 2 hours | 2 - 3 hours | 3 - 4 hours |
     *     4+ hours}
     * </p>
     * @param durationInMs the duration in milliseconds to be bucketed
     * @return a {@code String} corresponding to the range {@code durationInMS} is in.
     */
    private String getDurationBucketString(long durationInMs) {
        // For example, 5,400,000 ms is 90 minutes, which gives "1 - 2 hours".
        double durationInMinutes = (((double)durationInMs/1000d)/60d);

        String durationString;

        // Each upper bound is exclusive, so exactly 60 minutes falls in "1 - 2 hours". Negative
        // durations land in "< 1 minute".
        if (durationInMinutes < 1) {
            durationString = "< 1 minute";
        } else if (durationInMinutes < 5) {
            durationString = "1 - 5 minutes";
        } else if (durationInMinutes < 15) {
            durationString = "5 - 15 minutes";
        } else if (durationInMinutes < 30) {
            durationString = "15 - 30 minutes";
        } else if (durationInMinutes < 60) {
            durationString = "30 minutes - 1 hour";
        } else if (durationInMinutes < 120) {
            durationString = "1 - 2 hours";
        } else if (durationInMinutes < 180) {
            durationString = "2 - 3 hours";
        } else if (durationInMinutes < 240) {
            durationString = "3 - 4 hours";
        } else {
            durationString = "4+ hours";
        }

        return durationString;
    }
}
