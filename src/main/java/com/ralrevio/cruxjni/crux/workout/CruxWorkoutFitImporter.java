/*
 * Wraps a native FIT importer held as a long handle, pairing each static native call with an
 * instance method that passes the stored handle. createWrapper builds a new native importer from a
 * source FIT path, a progress callback handle and a workout handle, and marks it owned; the other
 * factories wrap an existing handle as owned or borrowed. Callers then register edit jobs and
 * settings, run the import through start, doWork or _Import, poll progress and read back the
 * destination path, periods and calibration run. The Java side enforces no call order, and an
 * owned handle is released through destroy when the object is finalized.
 */
package com.ralrevio.cruxjni.crux.workout;

public class CruxWorkoutFitImporter {
  /**
   * The native pointer value; it is final, so one wrapper refers to the same native object for its
   * whole life.
   */
  private final long instance;
  /**
   * Decides whether finalize calls destroy on the handle.
   */
  private final boolean instance_is_owned;
  
  /**
   * Returns a "BORROWED" instance of the underlying native object. Consider this unsafe and use only with value semantics
   * @return the instance as a "BORROWED" instance of the underlying native object.
   */
  public long getBorrowedInstance() {
    return this.instance;
  }
  
  /**
   * Private, so every wrapper comes from a factory that sets the ownership flag explicitly.
   */
  private CruxWorkoutFitImporter(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  
  /**
   * Use for a handle this wrapper should release; its finalizer will call destroy on it.
   */
  public static CruxWorkoutFitImporter createWrapperFromOwnedInstance(long instance) {
    return new CruxWorkoutFitImporter(instance, true);
  }
  
  /**
   * Use for a handle whose lifetime belongs elsewhere; finalize leaves the native object alone.
   */
  public static CruxWorkoutFitImporter createWrapperFromBorrowedInstance(long instance) {
    return new CruxWorkoutFitImporter(instance, false);
  }
  
  /**
   * The handle from native create is wrapped as owned with no check, so a zero return is stored
   * and passed to every later call.
   */
  public static CruxWorkoutFitImporter createWrapper(String src_fit_path, long prog_cb_ref_handle, long workout) {
      final long instance = CruxWorkoutFitImporter.create(src_fit_path, prog_cb_ref_handle, workout);
      return new CruxWorkoutFitImporter(instance, true);
  }
  
  // Java VM finalizer. Clean up your shit. 
  // Note: finalize is not a destructor. There is no guarantee that this method will be called at all. 
  // It will only be called if the garbage collector is actually called to clean up this object. DO NOT RELY ON THIS MECHANISM!
  @Override
  protected void finalize() throws Throwable {
      // The parent finalizer runs first, then the owned handle is destroyed.
      super.finalize();
    
      // If we own the instance, we must clean it up!
      if (instance_is_owned) {
          destroy(instance); 
      }
  }
  
  
  /**
   * Returns a raw handle rather than a wrapper, leaving the choice of owned or borrowed wrapping
   * to the caller.
   */
  public static native long clone_calibration_run(long _this);
  public long cloneCalibrationRun() {
    return CruxWorkoutFitImporter.clone_calibration_run(instance);
  }
  
  
  /**
   * Both this and getDstFitPath return a Java String; on the Java side they differ only in the
   * native entry they call.
   */
  public static native String clone_dst_fit_path(long _this);
  public String cloneDstFitPath() {
    return CruxWorkoutFitImporter.clone_dst_fit_path(instance);
  }
  
  
  /**
   * Raw factory that returns an unwrapped handle; createWrapper is the path that ties it to an
   * owned wrapper.
   */
  public static native long create(String src_fit_path, long prog_cb_ref_handle, long workout);
  
  
  public static native boolean do_work(long _this);
  public boolean doWork() {
    return CruxWorkoutFitImporter.do_work(instance);
  }
  
  
  public static native String get_dst_fit_path(long _this);
  public String getDstFitPath() {
    return CruxWorkoutFitImporter.get_dst_fit_path(instance);
  }
  
  
  /**
   * Returns a long straight from native code, with no conversion.
   */
  public static native long get_edit_job_workout_num(long _this);
  public long getEditJobWorkoutNum() {
    return CruxWorkoutFitImporter.get_edit_job_workout_num(instance);
  }
  
  
  /**
   * Like cloneCalibrationRun, this hands back a raw handle, which can be wrapped with
   * CruxWorkoutPeriod's factories.
   */
  public static native long get_period(long _this, int period_type, int period_num);
  public long getPeriod(int period_type, int period_num) {
    return CruxWorkoutFitImporter.get_period(instance, period_type, period_num);
  }
  
  
  /**
   * A double from native code, passed through without clamping or scaling.
   */
  public static native double get_progress_percent(long _this);
  public double getProgressPercent() {
    return CruxWorkoutFitImporter.get_progress_percent(instance);
  }
  
  
  public static native boolean has_edits(long _this);
  public boolean hasEdits() {
    return CruxWorkoutFitImporter.has_edits(instance);
  }
  
  
  /**
   * The leading underscore is needed because import is a reserved word in Java.
   */
  public static native void _import(long _this);
  public void _Import() {
    CruxWorkoutFitImporter._import(instance);
  }
  
  
  public static native boolean is_src_fit_valid(long _this);
  public boolean isSrcFitValid() {
    return CruxWorkoutFitImporter.is_src_fit_valid(instance);
  }
  
  
  /**
   * Each register call below passes its arguments straight to native code; the boolean results
   * report native acceptance, and the Java side ignores none of them because it returns them
   * unchanged.
   */
  public static native boolean register_edit_job_app_token(long _this, String app_token);
  public boolean registerEditJobAppToken(String app_token) {
    return CruxWorkoutFitImporter.register_edit_job_app_token(instance, app_token);
  }
  
  
  public static native boolean register_edit_job_auto_lap(long _this, int auto_lap_trigger, float auto_lap_m, int auto_lap_workout_type);
  public boolean registerEditJobAutoLap(int auto_lap_trigger, float auto_lap_m, int auto_lap_workout_type) {
    return CruxWorkoutFitImporter.register_edit_job_auto_lap(instance, auto_lap_trigger, auto_lap_m, auto_lap_workout_type);
  }
  
  
  public static native boolean register_edit_job_period_editor(long _this, long period_editor);
  public boolean registerEditJobPeriodEditor(long period_editor) {
    return CruxWorkoutFitImporter.register_edit_job_period_editor(instance, period_editor);
  }
  
  
  public static native boolean register_edit_job_pool_length_m(long _this, float length_m);
  public boolean registerEditJobPoolLengthM(float length_m) {
    return CruxWorkoutFitImporter.register_edit_job_pool_length_m(instance, length_m);
  }
  
  
  public static native boolean register_edit_job_remove_locations(long _this);
  public boolean registerEditJobRemoveLocations() {
    return CruxWorkoutFitImporter.register_edit_job_remove_locations(instance);
  }
  
  
  public static native boolean register_edit_job_scale_speed_distance(long _this, float value);
  public boolean registerEditJobScaleSpeedDistance(float value) {
    return CruxWorkoutFitImporter.register_edit_job_scale_speed_distance(instance, value);
  }
  
  
  public static native boolean register_edit_job_track_calib(long _this, long track_calib);
  public boolean registerEditJobTrackCalib(long track_calib) {
    return CruxWorkoutFitImporter.register_edit_job_track_calib(instance, track_calib);
  }
  
  
  public static native boolean register_edit_job_trim_workout(long _this, long start_time, long end_time);
  public boolean registerEditJobTrimWorkout(long start_time, long end_time) {
    return CruxWorkoutFitImporter.register_edit_job_trim_workout(instance, start_time, end_time);
  }
  
  
  public static native boolean register_edit_job_workout_name(long _this, String name);
  public boolean registerEditJobWorkoutName(String name) {
    return CruxWorkoutFitImporter.register_edit_job_workout_name(instance, name);
  }
  
  
  /**
   * Unlike the other register calls this returns nothing, so the caller gets no accepted or
   * rejected result.
   */
  public static native void register_edit_job_workout_type(long _this, int workout_type);
  public void registerEditJobWorkoutType(int workout_type) {
    CruxWorkoutFitImporter.register_edit_job_workout_type(instance, workout_type);
  }
  
  
  /**
   * Takes a plain int with no annotation, so nothing checks it against the
   * CruxWorkoutCfgFitWriteMode codes at compile time.
   */
  public static native void set_fit_write_mode(long _this, int mode);
  public void setFitWriteMode(int mode) {
    CruxWorkoutFitImporter.set_fit_write_mode(instance, mode);
  }
  
  
  public static native void set_post_processing(long _this);
  public void setPostProcessing() {
    CruxWorkoutFitImporter.set_post_processing(instance);
  }
  
  
  /**
   * The path string is handed to native code as given, with no null or existence check in Java.
   */
  public static native void set_working_folder_path(long _this, String working_folder_path);
  public void setWorkingFolderPath(String working_folder_path) {
    CruxWorkoutFitImporter.set_working_folder_path(instance, working_folder_path);
  }
  
  
  /**
   * Returns nothing; the outcome is read through later calls such as getProgressPercent or
   * getDstFitPath.
   */
  public static native void start(long _this);
  public void start() {
    CruxWorkoutFitImporter.start(instance);
  }
  
  
  
  // Java destroyer. Call it explicitly to clean up any owned native resources
  public static native void destroy(long instance);
}
