/*
 * Wraps a native processor behind a long handle. Callers can query a data type under an id and
 * check whether that data type is still pending, while poll drives native work with the current
 * time. Ownership follows the shared scheme: createWrapper owns a new native object, the other
 * factories wrap existing handles, and finalize destroys only owned ones.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

public class CruxSensorProcessorTickrx {
  private final long			instance;
  private final boolean		instance_is_owned;
  
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorTickrx(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorTickrx createWrapperFromOwnedInstance(long instance) {
		return new CruxSensorProcessorTickrx(instance, true);
  }

  public static CruxSensorProcessorTickrx createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorTickrx(instance, false);
  }

  public static CruxSensorProcessorTickrx createWrapper(long cclient_sensor_instance) {
  		long                                newInstance = create(cclient_sensor_instance); 
		CruxSensorProcessorTickrx 	wrapper = new CruxSensorProcessorTickrx(newInstance, true); 
		return wrapper;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if ( instance_is_owned )  destroy(instance);
  }
  
  /**
   * data_type takes CruxSensorTickrxDataType codes. No range check happens in Java, so any int
   * reaches native code.
   */
  public boolean                    dataTypeIsPending(int data_type) { return data_type_is_pending(instance, data_type) ; }
  public void                       poll(long now) { poll(instance, now) ; }
  /**
   * Returns native code's answer unchanged. No Java-side state records the query, and the id is
   * passed through as given.
   */
  public boolean                    queryDataType(long id, int data_type) { return query_data_type(instance, id, data_type) ; }

  public static   native long       create(long cclient_sensor_instance ) ;
  public static   native boolean    data_type_is_pending(long instance, int data_type ) ;
  public static   native void       destroy(long instance ) ;
  public static   native void       poll(long instance, long now ) ;
  public static   native boolean    query_data_type(long instance, long id, int data_type ) ;
}
