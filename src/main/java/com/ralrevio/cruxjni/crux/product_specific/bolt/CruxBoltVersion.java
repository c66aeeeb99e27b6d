/*
 * Exposes native functions that turn version strings into long version codes, one keyed by device
 * type.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

public class CruxBoltVersion {
    public native static long get_version_code_boltapp(String version_string);
    public native static long get_version_code_dots(String version_string);
    public native static long get_version_code(int bolt_type, String version_string);
}
