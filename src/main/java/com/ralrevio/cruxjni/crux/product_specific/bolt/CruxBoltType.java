/*
 * Defines device type codes and exposes native helpers that map between these codes and product
 * ids, product types, hardware versions and base names.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxBoltType {
    public static final int ELEMNT = 0;
    public static final int BOLT = 1;
    public static final int MINI = 2;
    public static final int RIVAL = 3;
    public static final int ROAM = 4;
    public static final int BOLT_2 = 5;
    public static final int ROAM_1_1 = 6;
    public static final int ROAM_2 = 7;
    public static final int UNKNOWN = 255;


    @IntDef({ELEMNT, BOLT, MINI, RIVAL, ROAM, BOLT_2, ROAM_1_1, ROAM_2, UNKNOWN})

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTypeEnum {
    }

    /**
     * Takes the name from the native get_btle_base_name and returns the literal string NULL when
     * that comes back null, so callers always receive a non-null string.
     */
    public static String toString(@CruxBoltTypeEnum int bolt_type) {
        String basename = get_btle_base_name(bolt_type);

        return (basename != null) ? basename : "NULL";
    }

    /**
     * The hardware version is derived on the native side from the device type together with the
     * serial number passed as a long.
     */
    public native static int get_hw_version(int bolt_type, long btle_serial_num);

    public native static int from_product_id(int product_type, int product_id);

    public native static int get_wahoo_product_type(int bolt_type);

    public native static int from_product_type(int product_type);

    public native static boolean is_bike_computer(int bolt_type);

    public native static boolean is_boltapp(int bolt_type);

    public native static String get_btle_base_name(int bolt_type);
}
