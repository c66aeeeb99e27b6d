/*
 * Pushes daily 24/7 activity summaries (steps, distance and calories) into Google Fit history, and
 * handles the write-permission request, the permission check and disconnecting.
 * insert247SummaryData walks day codes from the last pushed day up to today, builds each day's
 * summary, turns it into a time interval and totals, and inserts one single-point DataSet per
 * non-zero metric. The pushed day code and seconds offset are kept in Prefs so the next run
 * resumes where the last one stopped. The class is its own success and failure listener for the
 * insert tasks, and those callbacks send analytics events using the shared mAnalyticsMsg field.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.cruxjni.crux._247.Crux247Utils;
import com.ralrevio.crux._247.I247DaySummary;
import com.ralrevio.support.analytics.StdAnalyticsEvent_GFit247Push;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.util.Std247Utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GoogleFitClient247 implements OnSuccessListener<Void>, OnFailureListener {

    private static final String TAG = "GoogleFitClient247";

    private static final String LAST_UPDATED_PREFS_KEY = "LAST_UPDATED_PREF";
    private static final String LAST_UPDATED_DAY_CODE_KEY = "LAST_UPDATED_DAY_CODE_PREF";

    /**
     * Overwritten once per day in the insert loop, while task callbacks arrive asynchronously, so
     * onSuccess reports whichever message was built last when it runs, not necessarily the one for
     * the task that completed.
     */
    private String mAnalyticsMsg = "";

    /**
     * Passed to requestPermissions, so the caller's activity sees the permission result under this
     * request code.
     */
    public static final int REQUEST_CODE = 9761;

    public void authorise(Activity activity) {
        GoogleSignIn.requestPermissions(activity, REQUEST_CODE, getGoogleSignInAccount(activity), getFitnessOptions());
    }

    /**
     * True only if the account holds every write scope listed in getFitnessOptions, so any change
     * to those options affects both this check and authorise.
     */
    public boolean checkAuthorised(Context context) {
        return GoogleSignIn.hasPermissions(getGoogleSignInAccount(context), getFitnessOptions());
    }

    public void insert247SummaryData(final Context context) {
        final Prefs prefs = new Prefs(context, GoogleFitClient247.TAG);

        if (!checkAuthorised(context)) {
            Log.v(TAG, "insert247SummaryData - not authorised to post to google fit 24/7");
            return;
        }

        // A stored day code of 0 means nothing has been pushed yet, so the loop starts and ends at
        // today; with a stored code of 100 and today at 102, days 100, 101 and 102 are processed
        // in turn.
        int lastDayCode = prefs.getInt(GoogleFitClient247.LAST_UPDATED_DAY_CODE_KEY, 0);
        final int todayCode = Crux247Utils.getDayCodeNow();
        final int newLastDayCode = lastDayCode != 0 ? lastDayCode : todayCode;
        final CloudId mCloudId = CloudId.getCurrent();

        for (int dayCode = newLastDayCode; dayCode <= todayCode; dayCode++) {

            // Only the first day resumes from the stored seconds offset; every later day passes
            // -1, so its interval starts at that day's midnight.
            final int lastUpdated = dayCode == newLastDayCode ?
                    prefs.getInt(GoogleFitClient247.LAST_UPDATED_PREFS_KEY, 0) : -1;

            Log.v(TAG, "<< insert247DaySummary. DayCode=" + todayCode + " lastUpdated=" + lastUpdated +
                    " lastUpdatedDayCode=" + newLastDayCode);

            final I247DaySummary daySummary =
                    Std247Utils.createProvisionalDaySummary(dayCode, mCloudId, lastUpdated);

            // A missing summary skips the day entirely, including the prefs update below when the
            // skipped day is today.
            if (daySummary == null) {
                Log.e(TAG, "insert247SummaryData daySummary is null");
                continue;
            }

            final int lastDaySeconds = daySummary.getDaySeconds();

            // Interval example: lastUpdated 3600 and daySeconds 7200 give a start 1 h after
            // midnight and an end 2 h after midnight; daySeconds 0 makes the end the following
            // midnight.
            final Calendar midnight = Crux247Utils.getCalendarFromDayCode(dayCode);
            final long dayStartTimeMs = midnight.getTimeInMillis();
            long previousDaySecondsMs = dayStartTimeMs;
            final long daySecondsMs;
            // A stored offset of 0 or -1 leaves the start at midnight.
            if (lastUpdated > 0) {
                previousDaySecondsMs = dayStartTimeMs + (lastUpdated * 1000L);
            }
            if (lastDaySeconds == 0) {
                midnight.add(Calendar.HOUR, 24);
            } else {
                midnight.add(Calendar.SECOND, lastDaySeconds);
            }

            daySecondsMs = midnight.getTimeInMillis();

            // save the last update time
            if (dayCode == todayCode) {
                // The resume point is saved before any insert has completed, so a failed insert is
                // not retried on the next run for the interval already recorded.
                prefs.putInt(GoogleFitClient247.LAST_UPDATED_PREFS_KEY, lastDaySeconds);
                prefs.putInt(GoogleFitClient247.LAST_UPDATED_DAY_CODE_KEY, todayCode);
            }

            float newValueSteps;
            float newValueDistance;
            float newValueCalories;
            ShareSiteDataStore shareSiteDataStore = new ShareSiteDataStore(context);

            // stat types: 2 = distance, 3 = calories, 4 = steps
            if (shareSiteDataStore.getAutoEnabledAuthorizedSites().contains(ShareSiteType.GOOGLE_FIT)) {
                Log.d(TAG, "We're uploading 24/7 only since Google Fit is authorised");
                // Uploading 24/7 data
                newValueSteps = daySummary.getValue(5, 4) * 2.0f;
                newValueDistance = daySummary.getValue(5, 2);
                newValueCalories = 0;
            } else {
                // sum over all activity types; calories exclude activity type 5
                newValueSteps = 0;
                newValueDistance = 0;
                newValueCalories = 0;

                for (int actType : Crux247ActivityType.VALUES) {
                    newValueSteps += daySummary.getValue(actType, 4) * 2.0f;
                    newValueDistance += daySummary.getValue(actType, 2);
                    if (actType != 5) {
                        newValueCalories += daySummary.getValue(actType, 3);
                    }
                }
            }

            mAnalyticsMsg = String.format(Locale.getDefault(),
                    "Google Fit updated: Steps=%f, Distance=%f, Calories=%f",
                    newValueSteps, newValueDistance, newValueCalories);

            // The history client is tied to the same account that getFitnessOptions grants
            // permissions for.
            HistoryClient historyClient = Fitness.getHistoryClient(context, getGoogleSignInAccount(context));

            // Zero totals are not sent; steps are truncated to an int, so 10.8 is inserted as 10.
            if (newValueSteps > 0) {
                Task<Void> insertSteps = historyClient.insertData(createHistoryDataSet(context,
                        DataType.AGGREGATE_STEP_COUNT_DELTA, previousDaySecondsMs,
                        daySecondsMs, (int) newValueSteps, 0.0f));
                insertSteps.addOnSuccessListener(this);
                insertSteps.addOnFailureListener(this);
                Log.v(TAG, "insert247SummaryData Steps", newValueSteps);
            }

            if (newValueDistance > 0) {
                Task<Void> insertDist = historyClient.insertData(createHistoryDataSet(context,
                        DataType.AGGREGATE_DISTANCE_DELTA, previousDaySecondsMs, daySecondsMs,
                        0, newValueDistance));
                insertDist.addOnSuccessListener(this);
                insertDist.addOnFailureListener(this);
                Log.v(TAG, "insert247SummaryData distance", newValueDistance);
            }

            if (newValueCalories > 0) {
                Task<Void> insertCal = historyClient.insertData(createHistoryDataSet(context,
                        DataType.AGGREGATE_CALORIES_EXPENDED, previousDaySecondsMs, daySecondsMs,
                        0, newValueCalories));
                insertCal.addOnSuccessListener(this);
                insertCal.addOnFailureListener(this);
                Log.v(TAG, "insert247SummaryData calories", newValueCalories);
            }
        }
    }

    /**
     * This method stops all google fit tracking and revokes access to the GoogleFitClient247 client, but will
     * not delete any activity.
     */
    public void disconnect(final Context context) {
        // Access is revoked only after disableFit succeeds; if disabling fails, the revoke step
        // never runs.
        Fitness.getConfigClient(context, getGoogleSignInAccount(context))
                .disableFit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.v(TAG, "Successfully disabled 24/7 Google Fit");

                        // The sign-in client is built with the same fitness extension so the
                        // revoke applies to the scopes granted in authorise.
                        Task<Void> revokeTask = GoogleSignIn.getClient(context,
                                new GoogleSignInOptions.Builder().addExtension(getFitnessOptions()).build())
                                .revokeAccess();

                        if (revokeTask != null) {
                            revokeTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.v(TAG, "Successfully revoked access");
                                }
                            })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            // SIGN_IN_REQUIRED is logged as a successful revoke,
                                            // since it is treated as meaning there is no remaining
                                            // access to remove.
                                            if (e instanceof ApiException &&
                                                    ((ApiException) e).getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                                                Log.v(TAG, "Successfully revoke access with status code " +
                                                        GoogleSignInStatusCodes.SIGN_IN_REQUIRED);
                                            } else {
                                                Log.v(TAG, "Failed to revoke access, due to: " +
                                                        e.getLocalizedMessage());
                                            }
                                        }
                                    });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.v(TAG, "Failed to disable 24/7 Google Fit");
                    }
                });

    }

    /**
     * Shared by every insert task; the event carries today's day code rather than the day whose
     * data failed.
     */
    @Override
    public void onFailure(Exception e) {
        Log.v(TAG, "onFailure", e);
        // Falls back to a fixed text when the exception has no localized message.
        String msgLocal = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "unknown error";
        new StdAnalyticsEvent_GFit247Push(false, Crux247Utils.getDayCodeNow(), msgLocal);
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.v(TAG, "onSuccess - updated Steps");
        // Fires once for each successful insert task, so one day can produce up to three events.
        new StdAnalyticsEvent_GFit247Push(true, Crux247Utils.getDayCodeNow(), mAnalyticsMsg);
    }

    /**
     * Builds a raw data source per data type, named TAG plus the type string, and wraps one data
     * point spanning startTime to endTime in milliseconds. Only steps use newIntValue; distance
     * and calories use newFloatValue.
     */
    private DataSet createHistoryDataSet(Context context, DataType dataType,
                                         long startTime, long endTime, int newIntValue, float newFloatValue) {
        // In order to insert data into a HistoryClient data source, it's necessary to have a
        // DataSource to identify the origin of the data.
        String packageName = context.getPackageName();
        // Fallback package name used only when the context reports none.
        if (packageName == null) {
            packageName = "com.ralrevio.boltcompanion";
        }

        DataSource bikingDataSource = new DataSource.Builder()
                .setAppPackageName(packageName)
                .setDataType(dataType)
                .setStreamName(TAG + dataType.toString())
                .setType(DataSource.TYPE_RAW)
                .build();

        DataPoint.Builder dataPointBuilder = DataPoint.builder(bikingDataSource);
        // A data type outside these three branches gets a point with no field value set.
        if (DataType.AGGREGATE_CALORIES_EXPENDED.equals(dataType)) {
            dataPointBuilder.setField(Field.FIELD_CALORIES, newFloatValue);
        } else if (DataType.AGGREGATE_DISTANCE_DELTA.equals(dataType)) {
            dataPointBuilder.setField(Field.FIELD_DISTANCE, newFloatValue);
        } else if (DataType.AGGREGATE_STEP_COUNT_DELTA.equals(dataType)) {
            dataPointBuilder.setField(Field.FIELD_STEPS, newIntValue);
        }

        dataPointBuilder.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);

        DataPoint newDataPoint = dataPointBuilder.build();

        return DataSet.builder(bikingDataSource)
                .add(newDataPoint).build();
    }

    /**
     * Built fresh on every call; the three write-only types here must match those inserted in
     * insert247SummaryData, or the inserts fall outside the granted permissions.
     */
    private FitnessOptions getFitnessOptions() {
        return FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA,
                        FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED,
                        FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA,
                        FitnessOptions.ACCESS_WRITE)
                .build();
    }

    private GoogleSignInAccount getGoogleSignInAccount(Context context) {
        // Returns an account keyed to these fitness options, used for permission checks, history
        // and config clients alike.
        return GoogleSignIn.getAccountForExtension(context, getFitnessOptions());
    }
}
