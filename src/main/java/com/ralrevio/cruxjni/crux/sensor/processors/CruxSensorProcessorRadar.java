/*
 * Wraps a native radar processor, held as a long handle, so Java code can read its state and drive
 * it. The factories either create a new native object from a sensor handle or wrap an existing
 * handle as owned or borrowed. Every instance method passes the stored handle to the static native
 * method of the same name, and finalize releases the native object only when the wrapper owns it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorRadar {
  /**
   * Native handle passed as the first argument to every native call; it is fixed for the wrapper's
   * life.
   */
  private final long			instance;
  /**
   * When true, finalize destroys the handle. At most one owned wrapper may exist per handle, and
   * borrowed wrappers over it must not be used once the owner is collected.
   */
  private final boolean		instance_is_owned;
  
  /**
   * Hands out the raw handle without giving up ownership, so the caller must not destroy it.
   */
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorRadar(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorRadar createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorRadar(instance, true);
  }

  public static CruxSensorProcessorRadar createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorRadar(instance, false);
  }

  /**
   * Builds a new native processor for the given sensor handle and returns an owned wrapper, so the
   * native object lives until this wrapper is finalized. The value from create is wrapped just as
   * it is returned.
   */
  public static CruxSensorProcessorRadar createWrapper(long cclient_sensor_instance) {
  		long                                newInstance = create(cclient_sensor_instance); 
		CruxSensorProcessorRadar 	wrapper = new CruxSensorProcessorRadar(newInstance, true); 
		return wrapper;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if ( instance_is_owned )  destroy(instance);
  }
  
  /**
   * Passes the target number along with the handle. The long result comes straight from native
   * code and is not wrapped or tracked here.
   */
  public long                       cloneTarget(int target) { return clone_target(instance, target) ; }
  public void                       deregisterWakeLock(String owner) { deregister_wake_lock(instance, owner) ; }
	public int                        getDeviceState() { return get_device_state(instance) ; }
	public int                        getErrorCode() { return get_error_code(instance) ; }
	public int                        getErrorLevel() { return get_error_level(instance) ; }
  public void                       registerWakeLock(String owner) { register_wake_lock(instance, owner) ; }
  public void                       requestShutdown() { request_shutdown(instance) ; }
  /**
   * Forwards this processor's handle, a separate client handle and the connection state code to
   * native code.
   */
  public void                       setConnectionState(long cclient_instance, int connection_state) { set_connection_state(instance, cclient_instance, connection_state) ; }

  public static   native long       clone_target(long instance, int target ) ;
  public static   native long       create(long cclient_sensor_instance ) ;
  public static   native void       deregister_wake_lock(long instance, String owner ) ;
  public static   native void       destroy(long instance ) ;
  public static   native int        get_device_state(long instance ) ;
  public static   native int        get_error_code(long instance ) ;
  public static   native int        get_error_level(long instance ) ;
  public static   native void       register_wake_lock(long instance, String owner ) ;
  public static   native void       request_shutdown(long instance ) ;
  public static   native void       set_connection_state(long instance, long cclient_instance, int connection_state ) ;
}
