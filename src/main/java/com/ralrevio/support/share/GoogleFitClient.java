/*
 * Signs the user in to Google with write access to the fitness types in DATA_TYPES and uploads a
 * workout to the account's Google Fit history. buildFitnessClient and setAccessAuth run during
 * sign-in, and setAccessAuth stores the account id with setAccessToken. checkExportAndUpload
 * converts the workout into DataSets through GoogleFitSession off the main thread, reporting
 * progress in percent. insert then sends each set to the HistoryClient and reports a single
 * success or failure to the UploadListener. getFitnessOptions supplies the same scopes for sign-in
 * and for the permission check before inserting.
 */
package com.ralrevio.support.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Share site for Google Fit. The user signs in with a Google account that grants the app write
 * access to the fitness data types written (ShareSiteGoogleFitLoginActivity). A workout is turned
 * into Google Fit data sets (GoogleFitSession: an activity segment, the per-sample values and the
 * summaries) that are inserted into the account's fitness history.
 */
public class GoogleFitClient extends ShareSite {

    private static final String TAG = "GoogleFitClient";

    /** The data types written, with write access. */
    private static final List<DataType> DATA_TYPES = Arrays.asList(
            DataType.TYPE_ACTIVITY_SEGMENT,
            DataType.TYPE_HEART_RATE_BPM,
            DataType.TYPE_POWER_SAMPLE,
            DataType.TYPE_CYCLING_PEDALING_CADENCE,
            DataType.TYPE_SPEED,
            DataType.TYPE_DISTANCE_DELTA,
            DataType.TYPE_LOCATION_SAMPLE,
            DataType.TYPE_CALORIES_EXPENDED,
            DataType.AGGREGATE_HEART_RATE_SUMMARY,
            DataType.AGGREGATE_POWER_SUMMARY,
            DataType.AGGREGATE_SPEED_SUMMARY,
            DataType.AGGREGATE_LOCATION_BOUNDING_BOX);

    public GoogleFitClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.GOOGLE_FIT;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The runtime permissions the data written needs: locations and heart rate.
     */
    @NonNull
    public List<String> getPermissions() {
        // Returns a fixed-size list from Arrays.asList, so callers cannot add to it.
        return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BODY_SENSORS);
    }

    /**
     * A client that signs in to the user's Google account with the fitness write scopes. The
     * caller registers its callbacks and connects it.
     */
    @NonNull
    public GoogleApiClient buildFitnessClient(@NonNull Activity activity) {
        // DEFAULT_SIGN_IN plus the fitness extension asks for the same write scopes that insert
        // later checks with hasPermissions. A type missing here would make that check fail.
        final GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .addExtension(getFitnessOptions())
                .build();
        // Only the sign-in API is added. The uploads in insert go through a HistoryClient built
        // from the signed-in account, not through this client.
        return new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    /**
     * Records the signed-in account as this site's authorisation, once the client has connected.
     */
    public void setAccessAuth() {
        // Null when no Google account has signed in; the check below treats that as a failure and
        // stores nothing.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        final String accountId = (account != null) ? account.getId() : null;
        if (accountId == null) {
            Log.e(TAG, "setAccessAuth no signed in account");
            return;
        }
        Log.i(TAG, "setAccessAuth");
        // Stores the account id where an access token would go. insert authenticates with the
        // Google account itself, not with this value.
        setAccessToken(accountId);
    }

    @Override
    public void checkExportAndUpload(@NonNull final StdWorkout stdWorkout, @NonNull File externalFilesDir,
                                     @NonNull final UploadListener listener) {
        // These are read on the calling thread and captured as finals for the background work and
        // its callbacks.
        final StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
        final ShareSiteType shareSiteType = getShareSiteType();
        final Context context = getContext();

        new AsyncTask<Void, Integer, List<DataSet>>(TAG, "checkExportAndUpload") {

            @Override
            protected List<DataSet> onBackground(Void[] params) {
                // Building the session and feeding it every sample in order is the slow part, so
                // it runs in onBackground.
                final GoogleFitSession session = new GoogleFitSession(context, stdWorkout);
                final int sampleCount = stdWorkout.getSampleCount();
                final AtomicInteger lastPercent = new AtomicInteger(0);
                stdWorkout.loop(new StdSample.Looper() {
                    @Override
                    public boolean onStdSample(int sampleNum, StdSample stdSample) {
                        session.addStdSample(stdSample);
                        // Percent of samples processed, computed as a long to avoid overflow. For
                        // example, sample 250 of 1000 gives 25, and a workout with no samples
                        // stays at 0.
                        final int percent = sampleCount > 0 ? (int) (100L * sampleNum / sampleCount) : 0;
                        // getAndSet publishes only when the percent changes. At most 100 updates
                        // reach the listener, however many samples there are.
                        if (lastPercent.getAndSet(percent) != percent) {
                            publishProgress(percent);
                        }
                        return true;
                    }
                });
                final List<DataSet> dataSets = new ArrayList<>();
                // Instantaneous sets come first. One of them can give several DataSets when its
                // points spill past a single set.
                for (GoogleFitInstDataSet instDataSet : session.getInstantaneousDataSets()) {
                    dataSets.addAll(instDataSet.getDataSets());
                }
                for (GoogleFitAggrDataSet aggrDataSet : session.getAggregateDataPoints()) {
                    final DataSet dataSet = aggrDataSet.getDataSet();
                    // A summary without a data set is skipped rather than inserted.
                    if (dataSet != null) {
                        dataSets.add(dataSet);
                    }
                }
                return dataSets;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(stdWorkoutId, shareSiteType, values[0]);
            }

            @Override
            protected void onComplete(@Nullable List<DataSet> dataSets, boolean cancelled) {
                // A cancelled task, or a workout that gave no sets, ends as a single IO_ERROR
                // failure and nothing is inserted.
                if (cancelled || dataSets == null || dataSets.isEmpty()) {
                    Log.e(TAG, "checkExportAndUpload no data", stdWorkoutId);
                    listener.onUploadFailed(stdWorkoutId, shareSiteType,
                            new ShareSiteUploadError(UploadErrorType.IO_ERROR, "No data to write"));
                    return;
                }
                insert(dataSets, stdWorkoutId, listener);
            }
        }.start();
    }

    /**
     * Inserts the data sets; the listener hears once, when all have succeeded or at the first
     * failure.
     */
    private void insert(@NonNull List<DataSet> dataSets, @NonNull final StdWorkoutId stdWorkoutId,
                        @NonNull final UploadListener listener) {
        final ShareSiteType shareSiteType = getShareSiteType();
        // This is the account holding the fitness extension. hasPermissions then confirms it was
        // granted every write scope in DATA_TYPES.
        final GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), getFitnessOptions());
        // Both checks must pass: isAuthorized covers this site's stored authorisation, and
        // hasPermissions covers the scopes the Google account granted.
        if (!isAuthorized() || !GoogleSignIn.hasPermissions(account, getFitnessOptions())) {
            Log.w(TAG, "insert not signed in", stdWorkoutId);
            listener.onUploadFailed(stdWorkoutId, shareSiteType,
                    new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                            "Not signed in to " + shareSiteType.getName(getContext())));
            return;
        }

        final HistoryClient historyClient = Fitness.getHistoryClient(getContext(), account);
        // remaining counts inserts not yet finished and failed counts failures. Both are atomic
        // because the callbacks can finish in any order. The caller has already made sure the list
        // is not empty, so remaining starts above 0.
        final AtomicInteger remaining = new AtomicInteger(dataSets.size());
        final AtomicInteger failed = new AtomicInteger(0);
        for (final DataSet dataSet : dataSets) {
            historyClient.insertData(dataSet)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // Success is reported only by the last insert to finish, and only if
                            // none failed. With 3 sets, the third success reports it, but one
                            // failure anywhere stops it.
                            if (remaining.decrementAndGet() == 0 && failed.get() == 0) {
                                Log.i(TAG, "insert OK", stdWorkoutId);
                                listener.onUploadSuccess(stdWorkoutId, shareSiteType, null);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Counts this insert as finished as well, so any success finishing
                            // last sees remaining reach 0 but is stopped by failed.
                            remaining.decrementAndGet();
                            // Only the first failure is logged and reported; later failures are
                            // just counted.
                            if (failed.getAndIncrement() == 0) {
                                Log.e(TAG, "insert FAILED", stdWorkoutId, dataSet.getDataType(), e);
                                listener.onUploadFailed(stdWorkoutId, shareSiteType,
                                        new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, e.getMessage()));
                            }
                        }
                    });
        }
    }

    @NonNull
    private static FitnessOptions getFitnessOptions() {
        // Built anew on each call. What matters is that sign-in and the permission check ask for
        // the same write scopes.
        final FitnessOptions.Builder builder = FitnessOptions.builder();
        for (DataType dataType : DATA_TYPES) {
            builder.addDataType(dataType, FitnessOptions.ACCESS_WRITE);
        }
        return builder.build();
    }
}
