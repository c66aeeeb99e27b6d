package com.ralrevio.cruxjni.crux.portable;

/**
 * Locale is a plain int code shared by init, get and set.
 */
public class CruxPortResource {
    /* Initialize string resources. */

    public static native void crux_str_init(int locale);

    /* Get current locale. */

    public static native int crux_str_get_current_locale();

    /* Set locale for the strings. */

    public static native void crux_str_set_locale(int locale);
}
