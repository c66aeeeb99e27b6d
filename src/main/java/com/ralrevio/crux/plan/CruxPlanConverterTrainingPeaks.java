/*
 * Runs the same flow for TrainingPeaks. It checks the native library and that the workout file
 * exists, then passes the workout, plan and summary paths to the native converter. Success is
 * reported only when the converter returns 0 and the plan file exists.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.plan.CruxPlanConverterTpeaks;

import java.io.File;

/**
 * Converts a workout downloaded from TrainingPeaks into a crux .plan file, with the native
 * converter. The workout (JSON) is converted; the summary gives the plan its metadata.
 */
public class CruxPlanConverterTrainingPeaks {

    private static final String TAG = "CruxPlanConverterTrainingPeaks";

    @NonNull
    private final File mSummaryFile;

    @NonNull
    private final File mWorkoutFile;

    @NonNull
    private final File mPlanFile;

    public CruxPlanConverterTrainingPeaks(@NonNull File summaryFile, @NonNull File workoutFile,
                                          @NonNull File planFile) {
        mSummaryFile = summaryFile;
        mWorkoutFile = workoutFile;
        mPlanFile = planFile;
    }

    /**
     * Converts on the calling thread.
     *
     * @return true if the plan file was written; false when the native library is not loaded or
     * the conversion failed
     */
    public boolean convertSync() {
        if (!CruxObject.checkLoadCrux()) {
            Log.e(TAG, "convertSync crux not loaded");
            return false;
        }
        // The summary file is not checked; its path is passed on as given.
        if (!mWorkoutFile.isFile()) {
            Log.e(TAG, "convertSync no workout file", mWorkoutFile);
            return false;
        }
        final CruxPlanConverterTpeaks converter = CruxPlanConverterTpeaks.createWrapper();
        final int result = converter.convert(mWorkoutFile.getAbsolutePath(), mPlanFile.getAbsolutePath(),
                mSummaryFile.getAbsolutePath());
        Log.v(TAG, "convertSync", mWorkoutFile, "result", result);
        // A plan file already on disk does not count as success when the converter returns a
        // non-zero result.
        return result == 0 && mPlanFile.isFile();
    }
}
