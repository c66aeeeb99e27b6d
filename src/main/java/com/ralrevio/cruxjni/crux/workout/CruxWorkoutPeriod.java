/*
 * Wraps a native workout period held as a long handle, with factories for workout, session, lap
 * and length periods and for merging two existing periods, each returning an owned wrapper.
 * Instance methods pass the stored handle to a static native call: getters read durations, times,
 * indices and values, while putters, accumulators, state setters and live updates change the
 * native period. Some natives (length_is_active, length_set_active, populate_from_dev_field_set,
 * get_period_with_index_code) have no instance wrapper and need a raw handle. An owned handle is
 * released by destroy when the object is finalized; a borrowed one is left to its owner.
 */
package com.ralrevio.cruxjni.crux.workout;

public class CruxWorkoutPeriod {
  /**
   * The native pointer value; final, so a wrapper refers to one native period for life.
   */
  private final long instance;
  /**
   * Controls whether finalize destroys the native period.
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
   * Private, so every wrapper is made through a factory that sets ownership explicitly.
   */
  private CruxWorkoutPeriod(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  
  /**
   * Wraps a handle this object will release in finalize.
   */
  public static CruxWorkoutPeriod createWrapperFromOwnedInstance(long instance) {
    return new CruxWorkoutPeriod(instance, true);
  }
  
  /**
   * Wraps a handle owned elsewhere; finalize will not destroy it, so the owner must keep it alive
   * while this wrapper is used.
   */
  public static CruxWorkoutPeriod createWrapperFromBorrowedInstance(long instance) {
    return new CruxWorkoutPeriod(instance, false);
  }
  
  /**
   * The merged period is a new native handle wrapped as owned; the two input handles are passed by
   * value and this wrapper does not take ownership of them.
   */
  public static CruxWorkoutPeriod createWrapperFromMerge(long first_period_ref_handle, long second_period_ref_handle) {
      final long instance = CruxWorkoutPeriod.create_from_merge(first_period_ref_handle, second_period_ref_handle);
      return new CruxWorkoutPeriod(instance, true);
  }
  
  /**
   * Each createWrapper factory forwards its arguments unchanged to the matching native create and
   * marks the result owned, with no check on a zero handle.
   */
  public static CruxWorkoutPeriod createWrapperLap(long workout_ref_handle, long start_time, long end_time, long index_in_workout, long lap_trigger) {
      final long instance = CruxWorkoutPeriod.create_lap(workout_ref_handle, start_time, end_time, index_in_workout, lap_trigger);
      return new CruxWorkoutPeriod(instance, true);
  }
  
  /**
   * The eight arguments go to create_length in the same order, so reordering parameters here
   * silently mismatches them.
   */
  public static CruxWorkoutPeriod createWrapperLength(long workout_ref_handle, long lap_index, boolean active, long length_index, long start_time, long appdata, long lap_length_index, float length_distance_m) {
      final long instance = CruxWorkoutPeriod.create_length(workout_ref_handle, lap_index, active, length_index, start_time, appdata, lap_length_index, length_distance_m);
      return new CruxWorkoutPeriod(instance, true);
  }
  
  public static CruxWorkoutPeriod createWrapperSession(long workout_ref_handle, long start_time, long end_time, int session_type, long session_num) {
      final long instance = CruxWorkoutPeriod.create_session(workout_ref_handle, start_time, end_time, session_type, session_num);
      return new CruxWorkoutPeriod(instance, true);
  }
  
  /**
   * Passes start_time unchanged to create_workout, whose native declaration names that parameter
   * start_time_ms.
   */
  public static CruxWorkoutPeriod createWrapperWorkout(long workout_ref_handle, long start_time, int workout_type) {
      final long instance = CruxWorkoutPeriod.create_workout(workout_ref_handle, start_time, workout_type);
      return new CruxWorkoutPeriod(instance, true);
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
   * Accumulates a value over a duration at a timestamp, whereas addInstant records a single value
   * at one timestamp.
   */
  public static native void add_accum(long _this, int value_type_int, long ts, long duration, float value);
  public void addAccum(int value_type_int, long ts, long duration, float value) {
    CruxWorkoutPeriod.add_accum(instance, value_type_int, ts, duration, value);
  }
  
  
  public static native void add_instant(long _this, int value_type_int, long ts, float value);
  public void addInstant(int value_type_int, long ts, float value) {
    CruxWorkoutPeriod.add_instant(instance, value_type_int, ts, value);
  }
  
  
  /**
   * Raw factories returning unwrapped handles; the createWrapper methods above are the path that
   * attaches ownership.
   */
  public static native long create_from_merge(long first_period_ref_handle, long second_period_ref_handle);
  
  
  public static native long create_lap(long workout_ref_handle, long start_time, long end_time, long index_in_workout, long lap_trigger);
  
  
  public static native long create_length(long workout_ref_handle, long lap_index, boolean active, long length_index, long start_time, long appdata, long lap_length_index, float length_distance_m);
  
  
  public static native long create_session(long workout_ref_handle, long start_time, long end_time, int session_type, long session_num);
  
  
  public static native long create_workout(long workout_ref_handle, long start_time_ms, int workout_type);
  
  
  // Java destroyer. Call it explicitly to clean up any owned native resources
  public static native void destroy(long instance);
  
  
  /**
   * The duration and time getters return the native figures unchanged, as float seconds for
   * durations and long values for times.
   */
  public static native float get_duration_active_sec(long _this);
  public float getDurationActiveSec() {
    return CruxWorkoutPeriod.get_duration_active_sec(instance);
  }
  
  
  public static native float get_duration_swim_active_sec(long _this);
  public float getDurationSwimActiveSec() {
    return CruxWorkoutPeriod.get_duration_swim_active_sec(instance);
  }
  
  
  public static native float get_duration_total_sec(long _this);
  public float getDurationTotalSec() {
    return CruxWorkoutPeriod.get_duration_total_sec(instance);
  }
  
  
  /**
   * Named in seconds, while putStartAbsTimeMs takes milliseconds, so a start set as 1500 ms is not
   * read back as 1500 here.
   */
  public static native long get_end_abs_time_sec(long _this);
  public long getEndAbsTimeSec() {
    return CruxWorkoutPeriod.get_end_abs_time_sec(instance);
  }
  
  
  /**
   * Index getters return native ints unchanged; this Java code defines no value for a period kind
   * that lacks the index.
   */
  public static native int get_index_in_workout(long _this);
  public int getIndexInWorkout() {
    return CruxWorkoutPeriod.get_index_in_workout(instance);
  }
  
  
  public static native int get_lap_index(long _this);
  public int getLapIndex() {
    return CruxWorkoutPeriod.get_lap_index(instance);
  }
  
  
  public static native int get_length_active_index(long _this);
  public int getLengthActiveIndex() {
    return CruxWorkoutPeriod.get_length_active_index(instance);
  }
  
  
  public static native int get_length_idle_index(long _this);
  public int getLengthIdleIndex() {
    return CruxWorkoutPeriod.get_length_idle_index(instance);
  }
  
  
  public static native int get_length_index(long _this);
  public int getLengthIndex() {
    return CruxWorkoutPeriod.get_length_index(instance);
  }
  
  
  public static native int get_period_type(long _this);
  public int getPeriodType() {
    return CruxWorkoutPeriod.get_period_type(instance);
  }
  
  
  /**
   * Static with no instance wrapper: it looks up a period by an index code and index within a
   * workout handle and returns a raw handle.
   */
  public static native long get_period_with_index_code(int index_code, long workout_ref_handle, long idx);
  
  
  public static native long get_start_abs_time_sec(long _this);
  public long getStartAbsTimeSec() {
    return CruxWorkoutPeriod.get_start_abs_time_sec(instance);
  }
  
  
  public static native long get_start_time_active_sec(long _this);
  public long getStartTimeActiveSec() {
    return CruxWorkoutPeriod.get_start_time_active_sec(instance);
  }
  
  
  public static native long get_start_time_total_sec(long _this);
  public long getStartTimeTotalSec() {
    return CruxWorkoutPeriod.get_start_time_total_sec(instance);
  }
  
  
  /**
   * default_value is passed to native code so a missing value can come back as that number instead
   * of a sentinel.
   */
  public static native float get_value(long _this, int context, int value_type_int, float default_value);
  public float getValue(int context, int value_type_int, float default_value) {
    return CruxWorkoutPeriod.get_value(instance, context, value_type_int, default_value);
  }
  
  
  /**
   * Same as getValue but with a timestamp passed first, for a reading at that moment.
   */
  public static native float get_value_live(long _this, long ts, int context, int value_type_int, float default_value);
  public float getValueLive(long ts, int context, int value_type_int, float default_value) {
    return CruxWorkoutPeriod.get_value_live(instance, ts, context, value_type_int, default_value);
  }
  
  
  public static native int get_workout_type(long _this);
  public int getWorkoutType() {
    return CruxWorkoutPeriod.get_workout_type(instance);
  }
  
  
  /**
   * These three have no instance wrapper and must be called with getBorrowedInstance() or another
   * raw handle.
   */
  public static native boolean length_is_active(long _this);
  
  
  public static native void length_set_active(long _this, long ts, boolean active);
  
  
  public static native void populate_from_dev_field_set(long _this, long field_set);
  
  
  public static native void put_defn_value(long _this, int value_type_int, float value);
  public void putDefnValue(int value_type_int, float value) {
    CruxWorkoutPeriod.put_defn_value(instance, value_type_int, value);
  }
  
  
  /**
   * Takes milliseconds, unlike the second-based getters such as getStartAbsTimeSec.
   */
  public static native void put_start_abs_time_ms(long _this, long ms_precision_abs_time_ms);
  public void putStartAbsTimeMs(long ms_precision_abs_time_ms) {
    CruxWorkoutPeriod.put_start_abs_time_ms(instance, ms_precision_abs_time_ms);
  }
  
  
  public static native void put_value(long _this, int context, int value_type_int, float value);
  public void putValue(int context, int value_type_int, float value) {
    CruxWorkoutPeriod.put_value(instance, context, value_type_int, value);
  }
  
  
  /**
   * Both the timestamp and the state code go straight to native code; the int state is unannotated
   * and unchecked here.
   */
  public static native void set_state(long _this, long ts, int state);
  public void setState(long ts, int state) {
    CruxWorkoutPeriod.set_state(instance, ts, state);
  }
  
  
  public static native void set_workout_type(long _this, int workout_type);
  public void setWorkoutType(int workout_type) {
    CruxWorkoutPeriod.set_workout_type(instance, workout_type);
  }
  
  
  /**
   * Passes the current timestamp so native code can refresh the period's live times; the Java side
   * keeps no time of its own.
   */
  public static native void update_live_times(long _this, long ts);
  public void updateLiveTimes(long ts) {
    CruxWorkoutPeriod.update_live_times(instance, ts);
  }
  
}
