package com.ralrevio.cruxjni.crux.workout;

/**
 * Java handle for a native callback object. An owned wrapper frees the object in finalize. A
 * borrowed wrapper never frees it, so whoever owns it must keep it alive while this wrapper is
 * used.
 */
public class CruxWorkoutCallback {
  private final long instance;
  private final boolean instance_is_owned;
  
  /**
   * Returns a "BORROWED" instance of the underlying native object. Consider this unsafe and use only with value semantics
   * @return the instance as a "BORROWED" instance of the underlying native object.
   */
  public long getBorrowedInstance() {
    // The handle stays valid only while the owner keeps the native object alive. Nothing here
    // tracks that.
    return this.instance;
  }
  
  private CruxWorkoutCallback(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  
  /**
   * Use only when this wrapper is the sole owner. Finalize will call destroy, so don't also pass
   * this handle to destroy yourself.
   */
  public static CruxWorkoutCallback createWrapperFromOwnedInstance(long instance) {
    return new CruxWorkoutCallback(instance, true);
  }
  
  /**
   * For handles owned elsewhere. Finalize leaves them untouched.
   */
  public static CruxWorkoutCallback createWrapperFromBorrowedInstance(long instance) {
    return new CruxWorkoutCallback(instance, false);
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
  
  
  public static native boolean is_plan_selected(long _this);
  public boolean isPlanSelected() {
    return CruxWorkoutCallback.is_plan_selected(instance);
  }
  
  
  public static native void notify_workout_state_change(long _this, long workout, int new_state, int old_state, int event_type);
  public void notifyWorkoutStateChange(long workout, int new_state, int old_state, int event_type) {
    CruxWorkoutCallback.notify_workout_state_change(instance, workout, new_state, old_state, event_type);
  }
  
  
  
  // Java destroyer. Call it explicitly to clean up any owned native resources
  public static native void destroy(long instance);
}
