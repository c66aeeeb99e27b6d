/*
 * Wraps a borrowed native treadmill processor and groups its event and data type codes. Values are
 * read, set or stepped up and down per data type, or applied as a whole native value set. The only
 * factory wraps a borrowed handle, and finalize only logs an assertion if ownership is set. The
 * nested data type class turns codes into text through the static native debug string function.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorTreadmill {
  private final long			instance;
  private final boolean		instance_is_owned;
  
  public long getBorrowedInstance() { return instance; }

  private CruxSensorProcessorTreadmill(long instance, boolean instance_is_owned) {
    this.instance             = instance;
    this.instance_is_owned    = instance_is_owned;
  }
  
  public static CruxSensorProcessorTreadmill createWrapperFromBorrowedInstance(long instance) {
		return new CruxSensorProcessorTreadmill(instance, false);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if ( instance_is_owned )  Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
  }
  
  public boolean                    applyValues(long cternbmvalueset_instance) { return apply_values(instance, cternbmvalueset_instance) ; }
  public float                      getValue(int ctern_data_type) { return get_value(instance, ctern_data_type) ; }
  /**
   * Forwards increase and big as flags for the chosen data type, and returns native code's answer
   * unchanged.
   */
  public boolean                    sendIncreaseDecrease(int ctern_data_type, boolean increase, boolean big) { return send_increase_decrease(instance, ctern_data_type, increase, big) ; }
  public boolean                    setValue(int ctern_data_type, float value) { return set_value(instance, ctern_data_type, value) ; }

  public static   native boolean    apply_values(long instance, long cternbmvalueset_instance ) ;
    /**
     * Static and needs no handle, so data type names can be looked up without a processor.
     */
    public static   native String	crux_sensor_treadmill_data_type_get_debug_string(int ctern_data_type ) ;
  public static   native float      get_value(long instance, int ctern_data_type ) ;
  public static   native boolean    send_increase_decrease(long instance, int ctern_data_type, boolean increase, boolean big ) ;
  public static   native boolean    set_value(long instance, int ctern_data_type, float value ) ;

    public static class CruxSensorTreadmillEvent {
    public static final int  VALUE_CHANGED     = 0;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorTreadmillEventEnum {} // Use  @CruxSensorTreadmillEvent.CruxSensorTreadmillEventEnum )
  }
  public static class CruxSensorTreadmillDataType {
    public static final int  EMERGENCY_STOP     = 4;
    public static final int  FREE_RUN_MODE     = 5;
    public static final int  LATERAL_TILT     = 2;
    /**
     * One past the highest code: SPEED through FREE_RUN_MODE are 0 to 5, so a LENGTH of 6 counts
     * them and can size an array indexed by data type.
     */
    public static final int  LENGTH     = 6;
    public static final int  PACE_UNITS_METRIC     = 3;
    public static final int  SPEED     = 0;
    public static final int  TILT     = 1;
  
    	/**
    	 * Maps a null native result to the string NULL so that callers always get a non-null
    	 * value. For example, toString(SPEED) returns whatever native code gives for 0.
    	 */
    	public static String toString(@CruxSensorTreadmillDataTypeEnum int data_id) {
		final String s = crux_sensor_treadmill_data_type_get_debug_string(data_id);
		if (s != null)  {
  			return s;
  		}
		return "NULL";
	}

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorTreadmillDataTypeEnum {} // Use  @CruxSensorTreadmillDataType.CruxSensorTreadmillDataTypeEnum )
  }
}
