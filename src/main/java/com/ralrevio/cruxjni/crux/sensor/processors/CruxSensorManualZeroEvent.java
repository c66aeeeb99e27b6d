/*
 * Int constants 0 to 2 naming manual zero events: calibration success, calibration failure and
 * timeout.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorManualZeroEvent {
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorManualZeroEventEnum { }

	public static final int CALIB_SUCCESS = 0;
	public static final int CALIB_FAILURE = 1;
	public static final int TIMEOUT = 2;
}
