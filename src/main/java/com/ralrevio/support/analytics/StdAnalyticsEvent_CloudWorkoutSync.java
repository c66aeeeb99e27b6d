/*
 * Collects the outcome of one cloud workout sync into a single APP_CENTER event named
 * "CloudWorkoutSync". While summaries are processed, callers bump per-action counters. The
 * set*Result methods then write each stage's ok flag and result name as properties. The summary
 * stage also turns the counters into bucket labels. The nested classes supply the int result codes
 * for each stage and the getString lookups that name them.
 */
package com.ralrevio.support.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdAnalyticsEvent_CloudWorkoutSync extends StdAnalyticsEvent {

    public StdAnalyticsEvent_CloudWorkoutSync() {
        super(StdAnalyticsEventType.APP_CENTER, "CloudWorkoutSync");
    }

    //-----------------------------------------------------------------------------------------
    // Summary sync action counts
    //-----------------------------------------------------------------------------------------

    private int mSyncActionSummaryNone;

    private int mSyncActionSummaryPush;

    private int mSyncActionSummaryPull;

    /**
     * Each call counts one summary that needed no action. The three counters start at zero, only
     * grow through these methods, and are read only by setSummariesResult.
     */
    public void incrementSummarySyncActionNone() {
        mSyncActionSummaryNone++;
    }

    public void incrementSummarySyncActionPush() {
        mSyncActionSummaryPush++;
    }

    public void incrementSummarySyncActionPull() {
        mSyncActionSummaryPull++;
    }

    /**
     * Each label covers counts up to its upper end, checked in ascending order: 4 gives "3-5", 50
     * gives "26-50", and anything above 500 gives "500+".
     */
    private static String getSummaryBuckets(int count) {
        if (count == 0) return "0";
        if (count <= 1) return "1";
        if (count <= 2) return "2";
        if (count <= 5) return "3-5";
        if (count <= 10) return "6-10";
        if (count <= 25) return "11-25";
        if (count <= 50) return "26-50";
        if (count <= 100) return "51-100";
        if (count <= 250) return "101-250";
        if (count <= 500) return "251-500";
        return "500+";
    }

    //-----------------------------------------------------------------------------------------
    // Tracking
    //-----------------------------------------------------------------------------------------

    public void setSummariesResult(boolean allOk,
                                   @StdCloudWorkoutSyncSummaryPullResult.StdCloudWorkoutSyncSummaryPullResultEnum int pullResult,
                                   @StdCloudWorkoutSyncSummaryPushResult.StdCloudWorkoutSyncSummaryPushResultEnum int pushResult) {
        // The counters are read at call time, so all increments must come before this call.
        // Calling it again overwrites the same keys with the newer values.
        putProperty("summariesOk", allOk);
        // pullResult and pushResult are each named by their own class's getString, because the
        // same int means different results in each class.
        putProperty("summariesPullResult", StdCloudWorkoutSyncSummaryPullResult.getString(pullResult));
        putProperty("summariesPushResult", StdCloudWorkoutSyncSummaryPushResult.getString(pushResult));
        putProperty("summariesSyncActionNone", getSummaryBuckets(mSyncActionSummaryNone));
        putProperty("summariesSyncActionPull", getSummaryBuckets(mSyncActionSummaryPull));
        putProperty("summariesSyncActionPush", getSummaryBuckets(mSyncActionSummaryPush));
    }

    /**
     * Each stage writes a fixed pair of keys, so repeating a call replaces that stage's earlier
     * values rather than adding new ones.
     */
    public void setParticipantResult(boolean allOk, @StdCloudWorkoutSyncParticipantResult.StdCloudWorkoutSyncParticipantResultEnum int result) {
        putProperty("participantsOk", allOk);
        putProperty("participantsResult", StdCloudWorkoutSyncParticipantResult.getString(result));
    }

    public void setWorkoutResult(boolean allOk, @StdCloudWorkoutSyncWorkoutResult.StdCloudWorkoutSyncWorkoutResultEnum int result) {
        putProperty("workoutsOk", allOk);
        putProperty("workoutsResult", StdCloudWorkoutSyncWorkoutResult.getString(result));
    }

    public void setUploadResult(boolean allOk, @StdCloudWorkoutSyncUploadResult.StdCloudWorkoutSyncUploadResultEnum int result) {
        putProperty("uploadsOk", allOk);
        putProperty("uploadsResult", StdCloudWorkoutSyncUploadResult.getString(result));
    }

    /**
     * Stored under "allOk", separate from the per-stage ok flags.
     */
    public void setResults(boolean allOk) {
        putProperty("allOk", allOk);
    }

    /**
     * The code sets are independent and reuse the same numbers. For example, 3 is
     * FIT_DOWNLOAD_FAILED here but NETWORK_LOST for participants and workouts, so a code must be
     * named with its own class's getString.
     */
    public static class StdCloudWorkoutSyncSummaryPullResult {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncSummaryPullResultEnum {
        }

        public static final int SUCCESS = 0;
        public static final int STD_WORKOUT_ID_MISSING = 1;
        public static final int LOCAL_PARTICIPANT_MISSING = 2;
        public static final int FIT_DOWNLOAD_FAILED = 3;
        public static final int FIT_DECODE_FAILED = 4;
        public static final int FIT_MISSING = 5;
        public static final int ERROR_IGNORED = 6;
        public static final int NETWORK_LOST = 7;

        public static String getString(@StdCloudWorkoutSyncSummaryPullResultEnum int result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case STD_WORKOUT_ID_MISSING:
                    return "STD_WORKOUT_ID_MISSING";
                case LOCAL_PARTICIPANT_MISSING:
                    return "LOCAL_PARTICIPANT_MISSING";
                case FIT_DOWNLOAD_FAILED:
                    return "FIT_DOWNLOAD_FAILED";
                case FIT_DECODE_FAILED:
                    return "FIT_DECODE_FAILED";
                case FIT_MISSING:
                    return "FIT_MISSING";
                case ERROR_IGNORED:
                    return "ERROR_IGNORED";
                case NETWORK_LOST:
                    return "NETWORK_LOST";
            }
            // Codes outside the listed constants are named "UNKNOWN" instead of throwing.
            return "UNKNOWN";
        }
    }

    /**
     * Participant and workout results share identical codes and names but are kept as separate
     * classes, each paired with its own setter's annotation.
     */
    public static class StdCloudWorkoutSyncParticipantResult {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncParticipantResultEnum {
        }

        public static final int SUCCESS = 0;
        public static final int PUSH_FAIL = 1;
        public static final int PUSH_FAIL_IGNORE = 2;
        public static final int NETWORK_LOST = 3;

        public static String getString(@StdCloudWorkoutSyncParticipantResultEnum int result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case PUSH_FAIL:
                    return "PUSH_FAIL";
                case PUSH_FAIL_IGNORE:
                    return "PUSH_FAIL_IGNORE";
                case NETWORK_LOST:
                    return "NETWORK_LOST";
            }
            return "UNKNOWN";
        }
    }

    public static class StdCloudWorkoutSyncWorkoutResult {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncWorkoutResultEnum {
        }

        public static final int SUCCESS = 0;
        public static final int PUSH_FAIL = 1;
        public static final int PUSH_FAIL_IGNORE = 2;
        public static final int NETWORK_LOST = 3;

        public static String getString(@StdCloudWorkoutSyncWorkoutResultEnum int result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case PUSH_FAIL:
                    return "PUSH_FAIL";
                case PUSH_FAIL_IGNORE:
                    return "PUSH_FAIL_IGNORE";
                case NETWORK_LOST:
                    return "NETWORK_LOST";
            }
            return "UNKNOWN";
        }
    }

    /**
     * Upload codes insert SUMMARY_ID_MISSING at 1, which shifts the push failure codes up by one
     * compared with the participant and workout sets.
     */
    public static class StdCloudWorkoutSyncUploadResult {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncUploadResultEnum {
        }

        public static final int SUCCESS = 0;
        public static final int SUMMARY_ID_MISSING = 1;
        public static final int PUSH_FAIL = 2;
        public static final int PUSH_FAIL_IGNORE = 3;
        public static final int NETWORK_LOST = 4;

        public static String getString(@StdCloudWorkoutSyncUploadResultEnum int result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case SUMMARY_ID_MISSING:
                    return "SUMMARY_ID_MISSING";
                case PUSH_FAIL:
                    return "PUSH_FAIL";
                case PUSH_FAIL_IGNORE:
                    return "PUSH_FAIL_IGNORE";
                case NETWORK_LOST:
                    return "NETWORK_LOST";
            }
            return "UNKNOWN";
        }
    }

    /**
     * Push codes pair most failures with an _IGNORE variant, e.g. FAIL is 1 and FAIL_IGNORE is 2,
     * and the set ends with NETWORK_LOST at 9.
     */
    public static class StdCloudWorkoutSyncSummaryPushResult {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncSummaryPushResultEnum {
        }

        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        public static final int FAIL_IGNORE = 2;
        public static final int DELETE_FAIL = 3;
        public static final int DELETE_FAIL_IGNORE = 4;
        public static final int FIT_MISSING = 5;
        public static final int FIT_MISSING_IGNORE = 6;
        public static final int FIT_FAIL = 7;
        public static final int FIT_FAIL_IGNORE = 8;
        public static final int NETWORK_LOST = 9;

        public static String getString(@StdCloudWorkoutSyncSummaryPushResultEnum int result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case FAIL:
                    return "FAIL";
                case FAIL_IGNORE:
                    return "FAIL_IGNORE";
                case DELETE_FAIL:
                    return "DELETE_FAIL";
                case DELETE_FAIL_IGNORE:
                    return "DELETE_FAIL_IGNORE";
                case FIT_MISSING:
                    return "FIT_MISSING";
                case FIT_MISSING_IGNORE:
                    return "FIT_MISSING_IGNORE";
                case FIT_FAIL:
                    return "FIT_FAIL";
                case FIT_FAIL_IGNORE:
                    return "FIT_FAIL_IGNORE";
                case NETWORK_LOST:
                    return "NETWORK_LOST";
            }
            return "UNKNOWN";
        }
    }
}
