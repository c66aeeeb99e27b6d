/*
 * Holds optional edits for a workout import or edit. Register methods fill nullable fields, the
 * getters hand them back, and null means no edit of that kind. The object only holds these values
 * and applies none of them itself.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;

/**
 * The edits to apply to a workout when its FIT file is imported again or edited: a new name, a
 * new workout type, a speed and distance scale factor, a trim to a time range, a pool length and
 * period (lap and session) changes. Each edit is registered once; the getters give null for the
 * edits not registered, and the importer and editor apply only the registered ones.
 */
public class CruxFitWorkoutImporterEditJobs {

    /**
     * Each field stays null until its register method runs; a second call replaces the earlier
     * value.
     */
    @Nullable
    private String mWorkoutName;

    @Nullable
    private Integer mWorkoutType;

    /**
     * The factor is stored as given, with no range check made here.
     */
    @Nullable
    private Float mSpeedDistanceScaleFactor;

    @Nullable
    private Long mTrimStartTimeMs;

    @Nullable
    private Long mTrimEndTimeMs;

    @Nullable
    private Float mPoolLengthM;

    @Nullable
    private CruxWorkoutPeriodEditor mPeriodEditor;

    public void registerEdit_WorkoutName(@NonNull String workoutName) {
        mWorkoutName = workoutName;
    }

    public void registerEdit_WorkoutType(int workoutType) {
        mWorkoutType = workoutType;
    }

    public void registerEdit_SpeedDistanceScaleFactor(float speedDistanceScaleFactor) {
        mSpeedDistanceScaleFactor = speedDistanceScaleFactor;
    }

    /**
     * Keeps only the part of the workout from startTimeMs to endTimeMs.
     */
    public void registerEdit_TrimWorkout(long startTimeMs, long endTimeMs) {
        // Both bounds are set in one call, so the two trim getters are either both null or both
        // set; the order of start and end is not checked here.
        mTrimStartTimeMs = startTimeMs;
        mTrimEndTimeMs = endTimeMs;
    }

    public void registerEdit_PoolLengthM(float poolLengthM) {
        mPoolLengthM = poolLengthM;
    }

    /**
     * The editor object itself is kept, so later changes made to it are seen by whoever reads it
     * from the getter.
     */
    public void registerEdit_PeriodEditor(@NonNull CruxWorkoutPeriodEditor periodEditor) {
        mPeriodEditor = periodEditor;
    }

    @Nullable
    public String getEditWorkoutName() {
        return mWorkoutName;
    }

    @Nullable
    public Integer getEditCruxWorkoutType() {
        return mWorkoutType;
    }

    @Nullable
    public Float getEditCruxSpeedDistanceScaleFactor() {
        return mSpeedDistanceScaleFactor;
    }

    @Nullable
    public Long getEditCruxTrimStartTimeMs() {
        return mTrimStartTimeMs;
    }

    @Nullable
    public Long getEditCruxTrimEndTimeMs() {
        return mTrimEndTimeMs;
    }

    @Nullable
    public Float getEditPoolLengthM() {
        return mPoolLengthM;
    }

    @Nullable
    public CruxWorkoutPeriodEditor getEditPeriodEditor() {
        return mPeriodEditor;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only whether a period editor is set, not what it contains.
        return "CruxFitWorkoutImporterEditJobs [name=" + mWorkoutName + " type=" + mWorkoutType + " scale="
                + mSpeedDistanceScaleFactor + " trim=" + mTrimStartTimeMs + ".." + mTrimEndTimeMs + " pool="
                + mPoolLengthM + " periods=" + (mPeriodEditor != null) + "]";
    }
}
