/*
 * Integer codes for selected ANT+ device types, listed out of numeric order, plus two native calls
 * that translate between these codes and sensor type codes.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntPlusDeviceType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntPlusDeviceTypeEnum {}
	public static final int ACTIVITY_MONITOR                         =  21;
	public static final int TYRE_PRESSURE                            =  48;
	public static final int CONTROL_SHARED_CHANNEL                   =  27;
	public static final int PRESSURE_SENSOR_ARRAY                    =  28;
	public static final int CONTINUOUS_GLUCOSE_MONITOR               =  23;
	public static final int SHIFTING                                 =  34;
	public static final int STRYD                                    = 251;
	public static final int DROPPER_SEATPOST                         = 115;
	public static final int SUSPENSION                               = 116;
	

	/**
	 * Both lookups run in native code, which must be loaded before the first call or Java throws
	 * UnsatisfiedLinkError.
	 */
	public native static int crux_ant_sensor_type_from_ant_plus_device_type( int ant_plus_device_type);
	public native static int from_ant_sensor_type( int sensor_type);

}
