/*
 * Data type codes for queryDataType and dataTypeIsPending. DEVICE_TIME is 0, and NONE is 0xFFFF
 * (65535), well above it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorTickrxDataType {
  public static final int  DEVICE_TIME     = 0;
  public static final int  NONE     = 0xFFFF;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorTickrxDataTypeEnum {} // Use  @CruxSensorTickrxDataType.CruxSensorTickrxDataTypeEnum )
}
