/*
 * Int constants 0 to 2 naming battery change events; the empty annotation is kept only in source.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorBatteryEvent {
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorBatteryEventEnum { }

	public static final int LEVEL_CHANGED = 0;
	public static final int PERCENT_CHANGED = 1;
	public static final int VOLTAGE_CHANGED = 2;
}
