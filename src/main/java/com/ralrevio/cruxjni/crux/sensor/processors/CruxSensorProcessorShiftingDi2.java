/*
 * Wraps a native shifting processor behind a long handle, with the same owned/borrowed scheme as
 * the other processor wrappers. createWrapper makes and owns a new native object, the other two
 * factories wrap an existing handle, and finalize destroys the object only when it is owned. The
 * only operation is poll, which hands the current time to native code.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorShiftingDi2 {
  private final long			instance;
  private final boolean		instance_is_owned;
  
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorShiftingDi2(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorShiftingDi2 createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorShiftingDi2(instance, true);
  }

  public static CruxSensorProcessorShiftingDi2 createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorShiftingDi2(instance, false);
  }

  public static CruxSensorProcessorShiftingDi2 createWrapper(long cclient_sensor_instance) {
  		long                                newInstance = create(cclient_sensor_instance); 
		CruxSensorProcessorShiftingDi2 	wrapper = new CruxSensorProcessorShiftingDi2(newInstance, true); 
		return wrapper;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if ( instance_is_owned )  destroy(instance);
  }
  
  /**
   * Overloads the static native poll by arity; this one-argument form supplies the wrapper's
   * handle.
   */
  public void                       poll(long now) { poll(instance, now) ; }

  public static   native long       create(long cclient_sensor_instance ) ;
  public static   native void       destroy(long instance ) ;
  public static   native void       poll(long instance, long now ) ;
}
