/*
 * Wraps a native importer made from a source FIT path, a track config and a track index, and reads
 * meaningful values out of the file. Edit jobs are registered on the same native object, either
 * one by one or from a CruxFitWorkoutImporterEditJobs bundle, and post-processing can be switched
 * on. executeSync() runs the native import and logs how long it took. Afterwards, period accessors
 * wrap native handles for the whole workout and for each session, lap and length. The count
 * methods read the LAST value of the matching index data type from the whole-workout period, and
 * getDstFitPath() gives the output path.
 */
package com.ralrevio.crux.fit;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.calibration.CruxCalibrationRun;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;
import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;

/**
 * Access/translate meaningful data from a fit file.
 */
public class CruxFitWorkoutImporter extends CruxObject {

    private final static String TAG = "CruxFitWorkoutImporter";

    public CruxFitWorkoutImporter(String srcFitPath, CruxTrackCfg cfg, int trackIndex) {
        initCppObj(create_cpp_obj(srcFitPath, cfg.getCObj(), trackIndex));
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees the native object held in mCppObj rather than the parameter passed in.
        destroy_cpp_obj(mCppObj);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public String toString() {
        return TAG;
    }

    public void executeSync() {
        // Uptime is sampled before the native import so the elapsed time logged afterwards covers
        // just import_workout.
        final long nowMs = TimePeriod.upTimeMs();
        Log.v(TAG, "executeSync");
        import_workout(mCppObj);
        final long elapsedMs = TimePeriod.upTimeElapsedMs(nowMs);
        Log.v(TAG, "executeSync took", elapsedMs, "ms");
    }

    public Float getCfgValueNum(int configId) {
        if (!checkLoadCrux()) {
            return null;
        }
        // Float.MAX_VALUE is passed as the default and treated as "no value". A stored value of
        // exactly Float.MAX_VALUE therefore also comes back as null, as does a failed
        // checkLoadCrux().
        float num = get_cfg_value_num(mCppObj, configId, Float.MAX_VALUE);
        return num == Float.MAX_VALUE ? null : num;
    }

    /**
     * @return destination fit path or null if empty.
     */
    @Nullable
    public String getDstFitPath() {
        String dstFitPath = get_dst_fit_path(mCppObj);
        // Both null and "" from the native side map to null.
        return TextUtils.isEmpty(dstFitPath) ? null : dstFitPath;
    }

    /**
     * @return the number of laps or 0 for error.
     */
    public int getLapCount() {
        // The count is the LAST LAP_INDEX value over the whole workout, truncated by intValue(),
        // so 3.0 gives 3. Because errors also return 0, a result of 0 does not tell "no laps"
        // apart from a failure.
        CruxWorkoutPeriod workoutPeriod = getWorkoutPeriod();
        if (workoutPeriod == null) {
            Log.e(TAG, "getLapCount no workoutPeriod");
            return 0;
        }
        final Float f; // to be unboxed
        f = workoutPeriod.getValue(CruxDataType.LAP_INDEX, CruxAvgType.LAST);
        if (f == null) {
            Log.e(TAG, "getLapCount no lapIndex");
            return 0;
        }
        return f.intValue();
    }

    /**
     * @return a specific lap period or null for error
     */
    @Nullable
    public CruxWorkoutPeriod getLapPeriod(int lap0base) {
        // A zero native handle means no such period, and it maps to null; otherwise a new
        // CruxWorkoutPeriod wraps the handle.
        final long cObj = get_period(mCppObj, CruxPeriodType.LAP.getCode(), lap0base);
        CruxWorkoutPeriod period = cObj == 0L ? null : new CruxWorkoutPeriod(cObj, false);
        return period;
    }

    /**
     * @return the number of lengths or 0 for error.
     */
    public int getLengthCount() {
        // Same pattern as getLapCount, using LENGTH_INDEX.
        CruxWorkoutPeriod workoutPeriod = getWorkoutPeriod();
        if (workoutPeriod == null) {
            Log.e(TAG, "getLengthCount no workoutPeriod");
            return 0;
        }
        final Float f; // to be unboxed
        f = workoutPeriod.getValue(CruxDataType.LENGTH_INDEX, CruxAvgType.LAST);
        if (f == null) {
            Log.e(TAG, "getLengthCount no lengthIndex");
            return 0;
        }
        return f.intValue();
    }

    /**
     * @return a specific length period or null for error
     */
    @Nullable
    public CruxWorkoutPeriod getLengthPeriod(int length0base) {
        final long cObj = get_period(mCppObj, CruxPeriodType.LENGTH.getCode(), length0base);
        CruxWorkoutPeriod period = cObj == 0L ? null : new CruxWorkoutPeriod(cObj, false);
        return period;
    }

    @Nullable
    public CruxCalibrationRun getRunCalibration() {
        final long cObj = get_calibration_run(mCppObj);
        // A zero handle means no calibration run, and it maps to null.
        return cObj == 0L ? null : new CruxCalibrationRun(cObj);
    }

    /**
     * @return the number of sessions or 0 for error.
     */
    public int getSessionCount() {
        // Same pattern as getLapCount, using SESSION_INDEX.
        CruxWorkoutPeriod workoutPeriod = getWorkoutPeriod();
        if (workoutPeriod == null) {
            Log.e(TAG, "getSessionCount no workoutPeriod");
            return 0;
        }
        final Float f; // to be unboxed
        f = workoutPeriod.getValue(CruxDataType.SESSION_INDEX, CruxAvgType.LAST);
        if (f == null) {
            Log.e(TAG, "getSessionCount no sessionIndex");
            return 0;
        }
        return f.intValue();
    }

    /**
     * @return a specific session period or null for error
     */
    @Nullable
    public CruxWorkoutPeriod getSessionPeriod(int session0base) {
        final long cObj = get_period(mCppObj, CruxPeriodType.SESSION.getCode(), session0base);
        CruxWorkoutPeriod period = cObj == 0L ? null : new CruxWorkoutPeriod(cObj, false);
        return period;
    }

    /**
     * @return the workout period for the whole fit file or null for error
     */
    @Nullable
    public CruxWorkoutPeriod getWorkoutPeriod() {
        // The whole-workout period is requested at index 0 of the WORKOUT period type.
        final long cObj = get_period(mCppObj, CruxPeriodType.WORKOUT.getCode(), 0);
        CruxWorkoutPeriod period = cObj == 0L ? null : new CruxWorkoutPeriod(cObj, false);
        return period;
    }

    public boolean isSrcFitValid() {
        return is_src_fit_valid(mCppObj);
    }

    /**
     * Registers every set job in this order: name, speed/distance scale factor, type, trim, pool
     * length, period editor. This covers more job kinds than CruxFitWorkoutEditor.edit(editJobs).
     * The boolean results of the individual registrations are discarded.
     */
    public void registerEditJobs(@NonNull CruxFitWorkoutImporterEditJobs editJobs) {

        String editWorkoutName = editJobs.getEditWorkoutName();
        if (editWorkoutName != null) {
            Log.v(TAG, "registerEditJobs registerEdit_WorkoutName", editWorkoutName);
            registerEdit_WorkoutName(editWorkoutName);
        }

        Float editSpeedDistanceScaleFactor = editJobs.getEditCruxSpeedDistanceScaleFactor();
        if (editSpeedDistanceScaleFactor != null) {
            Log.v(TAG, "registerEditJobs registerEdit_SpeedDistanceScaleFactor", editSpeedDistanceScaleFactor);
            registerEdit_SpeedDistanceScaleFactor(editSpeedDistanceScaleFactor);
        }

        Integer editWorkoutType = editJobs.getEditCruxWorkoutType();
        if (editWorkoutType != null) {
            Log.v(TAG, "registerEditJobs registerEdit_WorkoutType", CruxWorkoutType.toString(editWorkoutType));
            registerEdit_WorkoutType(editWorkoutType);
        }

        Long editTrimStartTimeMs = editJobs.getEditCruxTrimStartTimeMs();
        Long editTrimEndTimeMs = editJobs.getEditCruxTrimEndTimeMs();

        // As in the editor, a trim is registered only when both start and end are set.
        if (editTrimStartTimeMs != null && editTrimEndTimeMs != null) {
            Log.v(TAG, "registerEditJobs registerEdit_TrimWorkout ", editTrimStartTimeMs, " ", editTrimEndTimeMs);
            registerEdit_TrimWorkout(editTrimStartTimeMs, editTrimEndTimeMs);
        }

        Float editPoolLengthM = editJobs.getEditPoolLengthM();
        if (editPoolLengthM != null) {
            Log.v(TAG, "registerEditJobs registerEdit_PoolLengthM", editPoolLengthM);
            registerEdit_PoolLengthM(editPoolLengthM);
        }

        CruxWorkoutPeriodEditor workoutPeriodEditor = editJobs.getEditPeriodEditor();
        if (workoutPeriodEditor != null) {
            Log.v(TAG, "registerEditJobs registerEdit_PeriodEditor");
            registerEdit_PeriodEditor(workoutPeriodEditor);
        }
    }

    public void registerEdit_AppToken(@NonNull String token) {
        register_edit_job_app_token(mCppObj, token);
    }

    public boolean registerEdit_PeriodEditor(@NonNull CruxWorkoutPeriodEditor workoutPeriodEditor) {
        return register_edit_job_period_editor(mCppObj, workoutPeriodEditor.getCObj());
    }

    public boolean registerEdit_PoolLengthM(float poolLengthM) {
        return register_edit_job_pool_length_m(mCppObj, poolLengthM);
    }

    public void registerEdit_SpeedDistanceScaleFactor(@Nullable Float speedDistanceScaleFactor) {
        edit_speed_distance_scale_factor(mCppObj, speedDistanceScaleFactor);
    }

    public boolean registerEdit_TrimWorkout(@Nullable Long trimStartTimeMs, @Nullable Long trimEndTimeMs) {
        // A missing bound is sent as 0, so (null, 60000) reaches native code as (0, 60000).
        if (trimStartTimeMs == null) trimStartTimeMs = 0L;
        if (trimEndTimeMs == null) trimEndTimeMs = 0L;
        return register_edit_job_trim_workout(mCppObj, trimStartTimeMs, trimEndTimeMs);
    }

    public void registerEdit_WorkoutName(String name) {
        register_edit_job_workout_name(mCppObj, name);
    }

    public void registerEdit_WorkoutType(int cruxWorkoutType) {
        register_edit_job_workout_type(mCppObj, cruxWorkoutType);
    }

    public void setPostProcessing() {
        // Does nothing when checkLoadCrux() fails.
        if (!checkLoadCrux()) {
            return;
        }
        set_post_processing(mCppObj);
    }

    // C [OBJ]

    private native long create_cpp_obj(String srcFitPath, long trackCfgCObj, int trackIndex);

    private native void destroy_cpp_obj(long cppObj);

    private native boolean edit_speed_distance_scale_factor(long cppObj, float speedDistanceScaleFactor);

    private native long get_c_obj(long cppObj);

    private native long get_calibration_run(long cppObj);

    private native float get_cfg_value_num(long cppObj, int configId, float defaultValue);

    private native String get_dst_fit_path(long cppObj);

    private native long get_period(long cppObj, int periodCode, int period0base);

    private native boolean has_edits(long cppObj);

    private native void import_workout(long cppObj);

    private native boolean is_src_fit_valid(long cppObj);

    private native boolean register_edit_job_app_token(long cppObj, String appToken);

    private native boolean register_edit_job_period_editor(long cppObj, long workoutPeriodEditorCObj);

    private native boolean register_edit_job_pool_length_m(long cppObj, float poolLengthM);

    private native boolean register_edit_job_trim_workout(long cppObj, long trimStartTimeMs, long trimEndTimeMs);

    private native boolean register_edit_job_workout_name(long cppObj, String workoutName);

    private native void register_edit_job_workout_type(long cppObj, int workoutTypeCode);

    private native void set_post_processing(long cppObj);

    /**
     * Package-private; returns a second native pointer obtained from the importer through
     * get_c_obj, not mCppObj itself.
     */
    long getCObj() { return get_c_obj(mCppObj); }

}
