/*
 * Spindown event codes from 0 to 5: STARTED_SPINUP is 0, then FAILED, TIMEOUT, TARGET_ACHIEVED and
 * COMPLETE, and ABORTED is 5. They are declared in alphabetical order, not numeric order.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorSpindownEvent {
  public static final int  ABORTED     = 5;
  public static final int  COMPLETE     = 4;
  public static final int  FAILED     = 1;
  public static final int  STARTED_SPINUP     = 0;
  public static final int  TARGET_ACHIEVED     = 3;
  public static final int  TIMEOUT     = 2;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorSpindownEventEnum {} // Use  @CruxSensorSpindownEvent.CruxSensorSpindownEventEnum )
}
