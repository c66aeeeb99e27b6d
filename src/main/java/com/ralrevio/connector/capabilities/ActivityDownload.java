/*
 * Declares a two-stage download of activities stored on a sensor. downloadSummaries fetches what
 * is stored, and the summaries it yields are passed back to downloadActivities to fetch the full
 * samples. Both methods return an ActivityDownloadResult at once. Progress, results and failures
 * arrive later through the Listener, per summary in the case of activities. The Listener also
 * reports the sensor starting and ending activities, and the outcome of stop, erase and cancel
 * requests.
 */
package com.ralrevio.connector.capabilities;

import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;

import java.util.Collection;
import java.util.List;

/**
 * Download of the activities a sensor recorded on its own (e.g. a heart-rate strap that records
 * while no phone is near): first the summaries of the stored activities, then the activities
 * chosen from them.
 */
public interface ActivityDownload extends Capability {

    /**
     * Outcome of a download request.
     */
    public enum ActivityDownloadResult {
        /**
         * Only SUCCESS makes success() true. BUSY, CONNECTION_ERROR, DEVICE_ERROR and TIMEOUT each
         * name why a request did not go ahead.
         */
        SUCCESS,
        BUSY,
        CONNECTION_ERROR,
        DEVICE_ERROR,
        TIMEOUT;

        public boolean success() {
            return this == SUCCESS;
        }
    }

    /**
     * Why the sensor closed an activity.
     */
    public enum ActivityCloseReason {
        /**
         * This is the only value, so onActivityEnded can pass no reason other than this one or
         * null.
         */
        UNKNOWN
    }

    /**
     * Whether the sensor kept an activity it closed.
     */
    public enum ActivitySaveState {
        SAVED,
        DISCARDED
    }

    /**
     * Summary of an activity stored on the sensor.
     */
    public interface ActivitySummary {

        public TimeInstant getStartTime();

        public TimePeriod getDuration();

        /**
         * @return the average heart rate, or null if the sensor did not record one.
         */
        @Nullable
        public Rate getAvgHeartrate();
    }

    /**
     * One sample of a downloaded activity.
     */
    public interface ActivitySample {

        /**
         * @return when the sample was taken, in ms since the epoch.
         */
        public long getTimeMs();

        /**
         * A plain number in beats per minute, unlike the Rate objects in ActivitySummary.
         */
        public double getHeartrateBpm();
    }

    /**
     * A downloaded activity: its summary and its samples, oldest first.
     */
    public interface Activity {

        public ActivitySummary getActivitySummary();

        public List<ActivitySample> getActivitySamples();
    }

    public interface Listener {

        public void onGetCurrentSummary(boolean success, ActivitySummary currSummary);

        public void onStopCurrentActivity(boolean success, ActivitySummary stoppedSummary);

        public void onActivityStarted(ActivitySummary activitySummary);

        public void onActivityEnded(TimeInstant endTime, ActivityCloseReason activityCloseReason, ActivitySaveState activitySaveState);

        public void onEraseActivities(boolean success);

        public void onCancelDownload(boolean success);

        public void onDownloadSummariesProgress(int percent);

        /**
         * allSummaries holds every stored summary at once. Pick from it the list to pass to
         * downloadActivities.
         */
        public void onDownloadSummaries(Collection<ActivitySummary> allSummaries);

        public void onDownloadSummariesFailed(ActivityDownloadResult resultType);

        /**
         * currentActivityProgressPercent covers the activity named, and totalProgressPercent
         * covers the whole list passed to downloadActivities.
         */
        public void onDownloadActivityProgress(ActivitySummary activitySummary, int currentActivityProgressPercent, int totalProgressPercent);

        public void onDownloadActivity(ActivitySummary activitySummary, Activity activity);

        public void onDownloadActivityFailed(ActivitySummary activitySummary, ActivityDownloadResult resultType);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * Starts downloading the summaries of the stored activities.
     */
    public ActivityDownloadResult downloadSummaries();

    /**
     * Starts downloading the activities of those summaries, one after the other.
     */
    public ActivityDownloadResult downloadActivities(List<ActivitySummary> activitySummaries);

    /**
     * @return true while summaries or activities are being downloaded.
     */
    public boolean isDownloading();
}
