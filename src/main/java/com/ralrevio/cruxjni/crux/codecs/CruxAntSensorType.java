/*
 * Integer codes for ANT sensor types, linked to network and device type codes by three native
 * lookups.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntSensorType {
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntSensorTypeEnum {}
	public static final int PLUS_BIKE_CADENCE                        =   0;
	public static final int PLUS_BIKE_POWER                          =   1;
	public static final int PLUS_BIKE_SPEED                          =   2;
	public static final int PLUS_BIKE_SPEED_CADENCE                  =   3;
	public static final int PLUS_HEART_RATE                          =   4;
	public static final int PLUS_STRIDE                              =   5;
	public static final int PLUS_FITNESS_EQUIPMENT                   =   6;
	public static final int PLUS_MUSCLE_OXYGEN                       =   7;
	public static final int PLUS_SHIFTING                            =   8;
	public static final int PLUS_TYRE_PRESSURE                       =   9;
	public static final int SHIMANO_DI2                              =  10;
	public static final int PIONEER_PM_L                             =  11;
	public static final int PIONEER_PM_R                             =  12;	
	public static final int PLUS_BIKE_RADAR                          =  13;
	public static final int PLUS_LEV                                 =  14;
	/**
	 * No constant here takes value 15, so PLUS_STRYD sits at 16.
	 */
	public static final int PLUS_STRYD                               =  16;
	
	/**
	 * UNKNOWN is 65535, the largest unsigned 16-bit value, not the 255 used by the device-type and
	 * network classes, so compare against this constant rather than 255.
	 */
	public static final int UNKNOWN                                  = 65535;
	
	/**
	 * Needs both the device type and the transmission type; the mapping itself lives in native
	 * code.
	 */
	public native static int from_ant_device_type( int type,  int transmission_type);
	/**
	 * These two run the other way, from a sensor type code back to its device type code and its
	 * network code.
	 */
	public native static int crux_ant_device_type_from_ant_sensor_type( int sensor_type);
	public native static int crux_ant_network_type_from_ant_sensor_type( int sensor_type);

}
