/*
 * Static native conversions between int sensor type codes, plus a debug string for a sensor type
 * value.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorType {

	public static native int from_ant_plus_device_type(int ant_plus_device_type__crux_sensor_type__ant_plus_device_type_t);

	public static native int crux_ant_plus_device_type_from_sensor_type(int value__crux_sensor_type__virtual_sensor_type_t);

	public static native String get_debug_string(int value__crux_sensor_type__sensor_type_t);
}
