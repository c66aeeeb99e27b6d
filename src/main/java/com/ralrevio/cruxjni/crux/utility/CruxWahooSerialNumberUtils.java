package com.ralrevio.cruxjni.crux.utility;

/**
 * Stateless native helpers; there is no handle or finalize to manage.
 */
public class CruxWahooSerialNumberUtils
{
      /**
       * Corrects a serial number as the device reported it (some devices report it truncated or
       * without their prefix) for the Wahoo product type; the hardware version is the hint the
       * correction uses.
       *
       * @return the corrected serial number, null when it cannot be corrected (or the native
       * library is not loaded)
       */
      public static String getCorrectedSerialNumber(int wahooProductType, String serialNumber, String hardwareVersion) {
            if (serialNumber == null || !com.ralrevio.crux.CruxObject.checkLoadCrux()) {
                  return null;
            }
            return correct_serial_number(wahooProductType, serialNumber, hardwareVersion);
      }

      public static native String correct_serial_number(int proto,String str,String default_hint_sn_prefix);

      public static native String correct_serial_number_wahoo_product(int proto,String str,String default_wahoo_product_name);
}
