package com.ralrevio.cruxjni.crux.workout;

/**
 * Java handle for a native FIT editor with an undo queue. It is owned or borrowed in the same way
 * as the other wrappers. Each instance method passes the stored handle as the first argument of
 * its static native twin, so renaming a native method or changing its parameters breaks its JNI
 * binding.
 */
public class CruxWorkoutFitEditor {
  private final long instance;
  private final boolean instance_is_owned;
  
  /**
   * Returns a "BORROWED" instance of the underlying native object. Consider this unsafe and use only with value semantics
   * @return the instance as a "BORROWED" instance of the underlying native object.
   */
  public long getBorrowedInstance() {
    return this.instance;
  }
  
  private CruxWorkoutFitEditor(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  
  public static CruxWorkoutFitEditor createWrapperFromOwnedInstance(long instance) {
    return new CruxWorkoutFitEditor(instance, true);
  }
  
  public static CruxWorkoutFitEditor createWrapperFromBorrowedInstance(long instance) {
    return new CruxWorkoutFitEditor(instance, false);
  }
  
  /**
   * Whatever handle create returns is wrapped as owned, zero included, and finalize will destroy
   * it. The workout handle passed in is not kept by this wrapper.
   */
  public static CruxWorkoutFitEditor createWrapper(long original_workout, String input_fit_path, String output_fit_path) {
      final long instance = CruxWorkoutFitEditor.create(original_workout, input_fit_path, output_fit_path);
      return new CruxWorkoutFitEditor(instance, true);
  }
  
  // Java VM finalizer. Clean up your shit. 
  // Note: finalize is not a destructor. There is no guarantee that this method will be called at all. 
  // It will only be called if the garbage collector is actually called to clean up this object. DO NOT RELY ON THIS MECHANISM!
  @Override
  protected void finalize() throws Throwable {
      super.finalize();
    
      // If we own the instance, we must clean it up!
      if (instance_is_owned) {
          destroy(instance); 
      }
  }
  
  
  public static native boolean can_redo(long _this);
  public boolean canRedo() {
    return CruxWorkoutFitEditor.can_redo(instance);
  }
  
  
  public static native boolean can_undo(long _this);
  public boolean canUndo() {
    return CruxWorkoutFitEditor.can_undo(instance);
  }
  
  
  public static native String clone_current_fit_path(long _this);
  public String cloneCurrentFitPath() {
    return CruxWorkoutFitEditor.clone_current_fit_path(instance);
  }
  
  
  public static native long create(long original_workout, String input_fit_path, String output_fit_path);
  
  
  public static native boolean edit(long _this);
  /**
   * The native result is returned unchanged. A false result raises no exception here.
   */
  public boolean edit() {
    return CruxWorkoutFitEditor.edit(instance);
  }
  
  
  public static native int get_undo_queue_len(long _this);
  public int getUndoQueueLen() {
    return CruxWorkoutFitEditor.get_undo_queue_len(instance);
  }
  
  
  public static native int get_undo_queue_position(long _this);
  public int getUndoQueuePosition() {
    return CruxWorkoutFitEditor.get_undo_queue_position(instance);
  }
  
  
  public static native boolean redo(long _this);
  public boolean redo() {
    return CruxWorkoutFitEditor.redo(instance);
  }
  
  
  public static native boolean register_edit_job_period_editor(long _this, long period_editor);
  public boolean registerEditJobPeriodEditor(long period_editor) {
    return CruxWorkoutFitEditor.register_edit_job_period_editor(instance, period_editor);
  }
  
  
  public static native boolean register_edit_job_pool_length_m(long _this, float length_m);
  public boolean registerEditJobPoolLengthM(float length_m) {
    return CruxWorkoutFitEditor.register_edit_job_pool_length_m(instance, length_m);
  }
  
  
  public static native boolean register_edit_job_remove_locations(long _this);
  public boolean registerEditJobRemoveLocations() {
    return CruxWorkoutFitEditor.register_edit_job_remove_locations(instance);
  }
  
  
  public static native boolean register_edit_job_trim_workout(long _this, long start_time, long end_time);
  /**
   * start_time and end_time are passed as given, with no ordering check here.
   */
  public boolean registerEditJobTrimWorkout(long start_time, long end_time) {
    return CruxWorkoutFitEditor.register_edit_job_trim_workout(instance, start_time, end_time);
  }
  
  
  public static native void register_edit_job_workout_name(long _this, String name);
  /**
   * Returns void, unlike most of the register calls, so any failure cannot be seen from Java.
   */
  public void registerEditJobWorkoutName(String name) {
    CruxWorkoutFitEditor.register_edit_job_workout_name(instance, name);
  }
  
  
  public static native void register_edit_job_workout_type(long _this, int workout_type);
  /**
   * Also void, so a rejected workout_type gives no result here.
   */
  public void registerEditJobWorkoutType(int workout_type) {
    CruxWorkoutFitEditor.register_edit_job_workout_type(instance, workout_type);
  }
  
  
  public static native boolean set_undo_queue_position(long _this, int position);
  /**
   * There is no range check here against getUndoQueueLen. The boolean result is the only signal.
   */
  public boolean setUndoQueuePosition(int position) {
    return CruxWorkoutFitEditor.set_undo_queue_position(instance, position);
  }
  
  
  public static native boolean undo(long _this);
  public boolean undo() {
    return CruxWorkoutFitEditor.undo(instance);
  }
  
  
  
  // Java destroyer. Call it explicitly to clean up any owned native resources
  public static native void destroy(long instance);
}
