/*
 * Wraps a native processor behind a long handle using the shared owned/borrowed scheme.
 * createWrapper creates and owns a new native object from a sensor handle, the other factories
 * wrap an existing one, and finalize destroys it only if it is owned. poll forwards the current
 * time to native code with the stored handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorStryd {
  private final long			instance;
  private final boolean		instance_is_owned;
  
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorStryd(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorStryd createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorStryd(instance, true);
  }

  public static CruxSensorProcessorStryd createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorStryd(instance, false);
  }

  public static CruxSensorProcessorStryd createWrapper(long cclient_sensor_instance) {
  		long                                newInstance = create(cclient_sensor_instance); 
		CruxSensorProcessorStryd 	wrapper = new CruxSensorProcessorStryd(newInstance, true); 
		return wrapper;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Skipped for borrowed handles so that a handle owned elsewhere is not freed a second time.
    if ( instance_is_owned )  destroy(instance);
  }
  
  public void                       poll(long now) { poll(instance, now) ; }

  public static   native long       create(long cclient_sensor_instance ) ;
  public static   native void       destroy(long instance ) ;
  public static   native void       poll(long instance, long now ) ;
}
