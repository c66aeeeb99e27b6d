package com.ralrevio.cruxjni.crux.utility;

/**
 * Stateless native helpers; there is no handle or finalize to manage.
 */
public class CruxWahooSerialNumberUtils
{
      public static native String correct_serial_number(int proto,String str,String default_hint_sn_prefix);

      public static native String correct_serial_number_wahoo_product(int proto,String str,String default_wahoo_product_name);
}
