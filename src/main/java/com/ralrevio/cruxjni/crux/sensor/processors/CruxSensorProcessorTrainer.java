/*
 * Wraps a native trainer processor that this class only ever borrows, since the sole factory wraps
 * an existing handle. No native destroy is declared, so finalize only logs an assertion if a
 * wrapper is marked owned. Callers read and set single values by data type, or apply a whole value
 * set that is passed as a native handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorTrainer {
  private final long			instance;
  private final boolean		instance_is_owned;
  
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorTrainer(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorTrainer createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorTrainer(instance, false);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if ( instance_is_owned )  Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
  }
  
  public boolean                    applyValues(long cterbmvalueset_instance) { return apply_values(instance, cterbmvalueset_instance) ; }
  /**
   * cfec_data_type takes CruxSensorTrainerDataType codes, for example ERG_MODE_POWER_WATTS, which
   * is 1.
   */
  public float                      getValue(int cfec_data_type) { return get_value(instance, cfec_data_type) ; }
  public boolean                    setValue(int cfec_data_type, float value) { return set_value(instance, cfec_data_type, value) ; }

  public static   native boolean    apply_values(long instance, long cterbmvalueset_instance ) ;
  public static   native float      get_value(long instance, int cfec_data_type ) ;
  public static   native boolean    set_value(long instance, int cfec_data_type, float value ) ;

    /**
     * Trainer type codes: FEC is 0 and FTMS is 1. They are declared on either side of the marker
     * annotation.
     */
    public static class CruxSensorProcessorTrainerType {
    public static final int  FTMS     = 1;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorProcessorTrainerTypeEnum {} // Use  @CruxSensorProcessorTrainerType.CruxSensorProcessorTrainerTypeEnum )
  public static final int  FEC     = 0;
  }
}
