/*
 * Static entry points that forward locale selection and unit-title lookups to native functions,
 * turning each CruxDefnType into its integer code first. The title lookups take a units key and
 * flags that pick imperial, long and step variants.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.crux.track.CruxDefnType;

public class CruxDefnResources {

    public static int getCruxLocaleFromString(String lang) {
        return get_crux_locale_from_string(lang);
    }
    
    public static void setCruxStrLocale(int localeCode) {
        crux_str_set_locale(localeCode);
    }

    /**
     * defnType must not be null, because its code is read before the native call.
     */
    public static String getUnitTitle(CruxDefnType defnType, int value_units_key,
            boolean is_imperial, boolean is_long, boolean is_step1, boolean is_step2) {
        return get_unit_title(defnType.getCode(), value_units_key, is_imperial, is_long, is_step1, is_step2);
    }

    public static String getLongName(CruxDefnType cruxDefnType, int value_units_key) {
        return get_title_long(cruxDefnType.getCode(), value_units_key);
    }

    private static native int get_crux_locale_from_string(String lang);

    private static native String get_unit_title(int type_int, int value_units_key, boolean is_imperial, boolean is_long, boolean is_step1, boolean is_step2);

    private static native String get_title_long(int type_int, int value_units_key);

    private static native void crux_str_set_locale(int locale_int);
}
