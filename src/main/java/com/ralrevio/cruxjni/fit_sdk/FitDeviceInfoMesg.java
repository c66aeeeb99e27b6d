/*
 * Static native getters and setters for a device info message, each taking the proto handle first,
 * with no Java state and no checks. The timestamp, serial number and cum_operating_time travel as
 * long. All other fields, including the battery, ant and version values, travel as int.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitDeviceInfoMesg {
    static public native long get_timestamp(long proto);

    static public native void set_timestamp(long proto, long value);

    static public native int get_device_index(long proto);

    static public native void set_device_index(long proto, int value);

    static public native int get_device_type(long proto);

    static public native void set_device_type(long proto, int value);

    /**
     * Battery voltage and battery status are independent fields, and setting the voltage does not
     * change the status from Java.
     */
    static public native int get_battery_voltage(long proto);

    static public native void set_battery_voltage(long proto, int value);

    static public native int get_battery_status(long proto);

    static public native void set_battery_status(long proto, int value);

    static public native int get_sensor_position(long proto);

    static public native void set_sensor_position(long proto, int value);

    /**
     * The three ant_* fields (transmission type, device number and network) are each set by their
     * own call.
     */
    static public native int get_ant_transmission_type(long proto);

    static public native void set_ant_transmission_type(long proto, int value);

    static public native int get_ant_device_number(long proto);

    static public native void set_ant_device_number(long proto, int value);

    static public native int get_ant_network(long proto);

    static public native void set_ant_network(long proto, int value);

    static public native int get_manufacturer(long proto);

    static public native void set_manufacturer(long proto, int value);

    /**
     * The serial number uses long, unlike the int-typed manufacturer and product fields around it.
     */
    static public native long get_serial_number(long proto);

    static public native void set_serial_number(long proto, long value);

    static public native int get_product(long proto);

    static public native void set_product(long proto, int value);

    /**
     * The software and hardware versions are both int and are set separately.
     */
    static public native int get_software_version(long proto);

    static public native void set_software_version(long proto, int value);

    static public native int get_hardware_version(long proto);

    static public native void set_hardware_version(long proto, int value);

    static public native long get_cum_operating_time(long proto);

    static public native void set_cum_operating_time(long proto, long value);

    static public native int get_source_type(long proto);

    static public native void set_source_type(long proto, int value);

}
