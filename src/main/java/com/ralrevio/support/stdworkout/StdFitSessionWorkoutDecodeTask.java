/*
 * Wraps StdFitSessionWorkoutDecoder in a one-shot background task: execute starts it, and decode
 * runs off the main thread. The decoder's progress is republished through the task. The decoded
 * workout, or null, goes to the two abstract callbacks, travelling from the decoder's completion
 * callback to the task's result through an AtomicReference.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.cloud.CloudId;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rebuilds a recorded workout (StdSessionWorkout) from its FIT file in the background, e.g. to
 * recover a workout after the app was killed. The rebuilt workout keeps the state the file ends
 * in (a workout still running is left running) and is written to the database. Progress and the
 * result are reported on the main thread.
 */
public abstract class StdFitSessionWorkoutDecodeTask {

    @NonNull
    private final String mTag;

    @NonNull
    private final StdSessionWorkout.Parent mParent;

    @Nullable
    private final CloudId mCloudId;

    @NonNull
    private final File mFitFile;

    @NonNull
    private final File mFitFolder;

    /**
     * @param fitFolder the folder of the rebuilt workout's own FIT file
     */
    public StdFitSessionWorkoutDecodeTask(@NonNull String tag, @NonNull StdSessionWorkout.Parent parent,
                                          @Nullable CloudId cloudId, @NonNull File fitFile,
                                          @NonNull File fitFolder) {
        mTag = tag;
        mParent = parent;
        mCloudId = cloudId;
        mFitFile = fitFile;
        mFitFolder = fitFolder;
    }

    public void execute() {
        // Each execute call builds a new task and a new decoder over the same file and folder.
        new AsyncTask<Void, Integer, StdSessionWorkout>(mTag, "StdFitSessionWorkoutDecodeTask") {

            @Override
            protected StdSessionWorkout onBackground(@NonNull Void... params) {
                // Locals captured by the anonymous decoder must be effectively final, so the
                // workout is carried out of its callback in this holder.
                final AtomicReference<StdSessionWorkout> workoutRef = new AtomicReference<>();

                final StdFitSessionWorkoutDecoder decoder = new StdFitSessionWorkoutDecoder(mParent,
                        mCloudId, mFitFile, 0, mFitFolder, false, true) {

                    @Override
                    protected void onProgressPercent(int percent) {
                        publishProgress(percent);
                    }

                    @Override
                    protected void onDecodeComplete(StdSessionWorkout workout) {
                        workoutRef.set(workout);
                    }
                };

                // The holder is read after decode returns. A failed decode gives null even if a
                // workout was set, and a successful decode with no onDecodeComplete call also
                // gives null.
                final boolean ok = decoder.decode();
                Log.ie(mTag, ok, "StdFitSessionWorkoutDecodeTask decode", mFitFile,
                        "outOfOrder=" + decoder.getOutOfOrderFitMesgs());
                return ok ? workoutRef.get() : null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Guards against a null or empty progress array, and a null first value, before
                // unboxing it.
                if ((values != null) && (values.length > 0) && (values[0] != null)) {
                    onImportProgress(values[0]);
                }
            }

            @Override
            protected void onComplete(@Nullable StdSessionWorkout workout, boolean cancelled) {
                // Called whether or not the task was cancelled. The cancelled flag is not passed
                // on; only the workout or null is.
                onImportComplete(workout);
            }
        }.start();
    }

    /**
     * @param progressPercent 1 to 100, increasing
     */
    protected abstract void onImportProgress(int progressPercent);

    /**
     * @param newSessionWorkout null if the file could not be decoded
     */
    protected abstract void onImportComplete(@Nullable StdSessionWorkout newSessionWorkout);
}
