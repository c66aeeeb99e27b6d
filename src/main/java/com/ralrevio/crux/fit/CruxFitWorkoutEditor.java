/*
 * Wraps a native FIT editor built from a track config, a source FIT file and a directory, and
 * keeps its handle for every later call. Callers register edit jobs (name, type, trim, period
 * editor) and then call edit() to apply them. undo() and redo() step through the native undo
 * queue, which can also be read and repositioned directly. Each of edit, undo and redo logs its
 * success flag and returns the File at the native current path, whether the step succeeded or not.
 * The native object is released through onDestroyCppObj.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;

import java.io.File;

/**
 * Low-level FIT edit wrapper.
 */
public class CruxFitWorkoutEditor extends CruxObject {

    /**
     * Log tag used by every log call here and returned from TAG().
     */
    private final static String TAG = "StdWorkoutEditor";

    public CruxFitWorkoutEditor(@NonNull CruxTrackCfg cfg, @NonNull File srcFit, @NonNull File fitDir) {
        String srcFitPath = srcFit.getPath();
        String fitDirPath = fitDir.getPath();
        // Paths cross into native code as plain strings; the handle from create is stored by
        // initCppObj and read back by cObj() or mCppObj in every other method.
        initCppObj(create(cfg.getCObj(), srcFitPath, fitDirPath));
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees the native editor when the base class tears down this object.
        destroy(cppObj);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private long cObj() {
        return mCppObj;
    }

    public boolean canRedo() {
        return can_redo(cObj());
    }

    public boolean canUndo() {
        return can_undo(cObj());
    }

    @NonNull
    public File edit() {
        // Applies all edit jobs registered so far; the success flag is only logged, so callers get
        // a File either way.
        boolean ok = edit(cObj());
        Log.ve(TAG, ok, "edit", ToString.ok(ok));
        return getCurrentFitFile();
    }

    @NonNull
    public File edit(@NonNull CruxFitWorkoutImporterEditJobs editJobs) {

        // Registers only the jobs that are set, in this order: name, type, trim, period editor.
        // Then everything is applied in one edit() call.
        String editWorkoutName = editJobs.getEditWorkoutName();
        if (editWorkoutName != null) {
            Log.v(TAG, "executeSync editWorkoutName", editWorkoutName);
            registerEdit_WorkoutName(editWorkoutName);
        }

        Integer editWorkoutType = editJobs.getEditCruxWorkoutType();
        if (editWorkoutType != null) {
            Log.v(TAG, "executeSync editWorkoutType", CruxWorkoutType.toString(editWorkoutType));
            registerEdit_WorkoutType(editWorkoutType);
        }

        Long editTrimStartTimeMs = editJobs.getEditCruxTrimStartTimeMs();
        Long editTrimEndTimeMs = editJobs.getEditCruxTrimEndTimeMs();

        // A trim is registered only when both ends are set; a start without an end, or the
        // reverse, is dropped.
        if (editTrimStartTimeMs != null && editTrimEndTimeMs != null) {
            Log.v(TAG, "executeSync editTrimStartTimeMs ", editTrimStartTimeMs, " editTrimEndTimeMs ", editTrimEndTimeMs);
            registerEdit_TrimWorkout(editTrimStartTimeMs, editTrimEndTimeMs);
        }

        CruxWorkoutPeriodEditor workoutPeriodEditor = editJobs.getEditPeriodEditor();
        if (workoutPeriodEditor != null) {
            // The boolean from registering the period editor is ignored here.
            registerEdit_PeriodEditor(workoutPeriodEditor);
        }

        return edit();
    }

    @NonNull
    public File getCurrentFitFile() {
        // The path comes from the native side on each call, so it reflects whatever edit, undo or
        // redo ran last.
        String currentFitPath = getCurrentFitPath();
        if (currentFitPath == null) {
            // this should never happen
            Log.e(TAG, "getCurrentFitFile no fitPath");
        }
        return new File(currentFitPath);
    }

    @Nullable
    public String getCurrentFitPath() {
        return get_current_fit_path(cObj());
    }

    public int getUndoQueueLength() {
        return get_undo_queue_len(cObj());
    }

    /**
     * @return undo position, or -1 when the native side reports 0xffff
     */
    public int getUndoQueuePosition() {
        int position = get_undo_queue_position(cObj());
        // For example, a native 65535 becomes -1, while 3 stays 3.
        return position == 0xffff ? -1 : position;
    }

    @NonNull
    public File redo() {
        boolean ok = redo(cObj());
        Log.ve(TAG, ok, "redo", ToString.ok(ok));
        return getCurrentFitFile();
    }

    public void registerEdit_WorkoutName(@NonNull String workoutName) {
        register_edit_job_workout_name(cObj(), workoutName);
    }

    public void registerEdit_WorkoutType(int workoutType) {
        register_edit_job_workout_type(cObj(), workoutType);
    }

    public void registerEdit_TrimWorkout(long trimStartTimeMs, long trimEndTimeMs) {
        register_edit_job_trim_workout(cObj(), trimStartTimeMs, trimEndTimeMs);
    }

    public boolean registerEdit_PeriodEditor(@NonNull CruxWorkoutPeriodEditor workoutPeriodEditor) {
        // Hands over the period editor's own native handle, not the Java object.
        return register_edit_job_period_editor(mCppObj, workoutPeriodEditor.getCObj());
    }

    public boolean setUndoQueuePosition(int position) {
        // Returns the native result, so a position the queue rejects shows up as false.
        return set_undo_queue_position(cObj(), position);
    }

    @NonNull
    public File undo() {
        boolean ok = undo(cObj());
        Log.ve(TAG, ok, "undo", ToString.ok(ok));
        return getCurrentFitFile();
    }

    // C [OBJ]

    private static native long create(long cfgCObj, @NonNull String fitPath, @NonNull String fitDir);

    private static native void destroy(long cObj);

    private static native boolean can_redo(long cObj);

    private static native boolean can_undo(long cObj);

    private static native boolean edit(long cObj);

    private static native String get_current_fit_path(long cObj);

    private static native int get_undo_queue_len(long cObj);

    private static native int get_undo_queue_position(long cObj);

    private static native boolean redo(long cObj);

    private static native void register_edit_job_workout_name(long cObj, @NonNull String workoutName);

    private static native void register_edit_job_workout_type(long cObj, int workoutType);

    private static native void register_edit_job_trim_workout(long cObj, long trimStartTimeMs, long trimEndTimeMs);

    private static native boolean register_edit_job_period_editor(long cObj, long workoutPeriodEditorCObj);

    private static native boolean set_undo_queue_position(long cObj, int undoPosition);

    private static native boolean undo(long cObj);

}
