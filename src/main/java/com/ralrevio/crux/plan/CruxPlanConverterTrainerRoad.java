/*
 * Converts TrainerRoad workout files into a plan file on the calling thread. convertSync first
 * checks that the native library is loaded and that the details file exists. It then hands the
 * details, plan and summary paths to the native converter, and trusts the result only if the plan
 * file is on disk afterwards.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.plan.CruxPlanConverterTrainerroad;

import java.io.File;

/**
 * Converts a workout downloaded from TrainerRoad into a crux .plan file, with the native
 * converter. The workout details (JSON) are converted; the summary gives the plan its metadata.
 */
public class CruxPlanConverterTrainerRoad {

    private static final String TAG = "CruxPlanConverterTrainerRoad";

    @NonNull
    private final File mSummaryFile;

    @NonNull
    private final File mDetailsFile;

    /**
     * Only written to the log; the conversion never reads it.
     */
    @NonNull
    private final File mFitFile;

    @NonNull
    private final File mPlanFile;

    public CruxPlanConverterTrainerRoad(@NonNull File summaryFile, @NonNull File detailsFile, @NonNull File fitFile,
                                        @NonNull File planFile) {
        mSummaryFile = summaryFile;
        mDetailsFile = detailsFile;
        mFitFile = fitFile;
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
        // Only the details file is checked; the summary path goes to the converter as given.
        if (!mDetailsFile.isFile()) {
            Log.e(TAG, "convertSync no details file", mDetailsFile);
            return false;
        }
        final CruxPlanConverterTrainerroad converter = CruxPlanConverterTrainerroad.createWrapper();
        // The argument order is details, output plan, summary, then null for the last parameter.
        final int result = converter.convert(mDetailsFile.getAbsolutePath(), mPlanFile.getAbsolutePath(),
                mSummaryFile.getAbsolutePath(), null);
        Log.v(TAG, "convertSync", mDetailsFile, mFitFile, "result", result);
        // Both a zero result and an existing plan file are needed, so a plan file left over from
        // an earlier run still gives false when the result is non-zero.
        return result == 0 && mPlanFile.isFile();
    }
}
