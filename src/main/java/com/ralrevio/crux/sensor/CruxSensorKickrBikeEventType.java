/*
 * Numbers the two bike event kinds: a configuration value change (0) and health check data (1).
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorKickrBikeEventType {

	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorKickrBikeEventTypeEnum {}

	public static final int CFG_VALUE_CHANGED = 0;
	public static final int HEALTH_CHECK_DATA = 1;


}
