/*
 * Static native lookups that map an int code to an int identifier.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorResources {

	public static native int get_manufacturer_id(int manufacturer_code);

	public static native int get_name_id(int sensor_type);
}
