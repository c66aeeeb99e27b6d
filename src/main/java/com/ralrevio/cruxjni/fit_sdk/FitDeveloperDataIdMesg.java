/*
 * Static native accessors for a developer data id message's data index, application version and
 * manufacturer id. The version is long and the other two are int.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitDeveloperDataIdMesg {
    static public native int get_developer_data_index(long proto);

    static public native void set_developer_data_index(long proto, int value);

    static public native long get_application_version(long proto);

    static public native void set_application_version(long proto, long value);

    static public native int get_manufacturer_id(long proto);

    static public native void set_manufacturer_id(long proto, int value);

}
