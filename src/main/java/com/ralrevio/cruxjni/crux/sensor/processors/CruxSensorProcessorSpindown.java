/*
 * Wraps a native spindown processor behind a long handle and exposes the spindown run. Callers
 * start it with a params handle, poll it with the current time, check whether it is in progress,
 * abort it, and read the target speeds and last result. Unlike most processor wrappers here,
 * create also takes a client id. Owned wrappers destroy the native object in finalize, and
 * borrowed ones leave it alone.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorSpindown {
  private final long			instance;
  private final boolean		instance_is_owned;
  
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorSpindown(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorSpindown createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorSpindown(instance, true);
  }

  public static CruxSensorProcessorSpindown createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorSpindown(instance, false);
  }

  /**
   * Creates the native processor from the client id and sensor handle and returns an owned
   * wrapper, so the native object is destroyed when this wrapper is finalized.
   */
  public static CruxSensorProcessorSpindown createWrapper(int client_id, long cclient_sensor_instance) {
  		long                                newInstance = create(client_id, cclient_sensor_instance); 
		CruxSensorProcessorSpindown 	wrapper = new CruxSensorProcessorSpindown(newInstance, true); 
		return wrapper;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if ( instance_is_owned )  destroy(instance);
  }
  
  public boolean                    abortSpindown() { return abort_spindown(instance) ; }
  /**
   * Returns a raw long from native code without decoding it here; its meaning is set on the native
   * side.
   */
  public long                       getLastSpindownResult() { return get_last_spindown_result(instance) ; }
  public float                      getLastSpindownSpeedMps() { return get_last_spindown_speed_mps(instance) ; }
  public float                      getSpindownTargetSpeedMps() { return get_spindown_target_speed_mps(instance) ; }
  public float                      getSpinupTargetSpeedMps() { return get_spinup_target_speed_mps(instance) ; }
  public boolean                    isSpindownInProgress() { return is_spindown_in_progress(instance) ; }
  public void                       poll(long now) { poll(instance, now) ; }
  /**
   * params is a native handle, not a Java object. The boolean is native code's answer to the start
   * request, passed back unchanged.
   */
  public boolean                    sendStartSpindown(long params) { return send_start_spindown(instance, params) ; }
  /**
   * Forwards this processor's handle, a separate client handle and the connection state code to
   * native code.
   */
  public void                       setConnectionState(long cclient_instance, int connection_state) { set_connection_state(instance, cclient_instance, connection_state) ; }

  public static   native boolean    abort_spindown(long instance ) ;
  public static   native long       create(int client_id, long cclient_sensor_instance ) ;
  public static   native void       destroy(long instance ) ;
  public static   native long       get_last_spindown_result(long instance ) ;
  public static   native float      get_last_spindown_speed_mps(long instance ) ;
  public static   native float      get_spindown_target_speed_mps(long instance ) ;
  public static   native float      get_spinup_target_speed_mps(long instance ) ;
  public static   native boolean    is_spindown_in_progress(long instance ) ;
  public static   native void       poll(long instance, long now ) ;
  public static   native boolean    send_start_spindown(long instance, long params ) ;
  public static   native void       set_connection_state(long instance, long cclient_instance, int connection_state ) ;
}
