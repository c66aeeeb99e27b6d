/*
 * App codes for lint-checked int parameters, with native lookups between a code and its nice name,
 * its code name and a product-type int; toString wraps get_nice_name so it never returns null.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWahooAppType {

    public static final int ELEMNT = 0;
    public static final int ELEMNT_BOLT = 1;
    public static final int ELEMNT_MINI  = 2;
    public static final int ELEMNT_RIVAL = 3;
    public static final int ELEMNT_ROAM = 4;
    public static final int BACA = 5;
    public static final int BICA = 6;
    public static final int UBERDROID = 7;
    public static final int UBER = 8;
    public static final int RUNFITDROID = 9;
    public static final int RUNFIT = 10;
    public static final int _7MWDROID = 11;
    public static final int _7MW = 12;
    public static final int UTILDROID = 13;
    public static final int UNKNOWN = 14;
    /**
     * TICKR here is 16 while CruxWahooProductType.TICKR is 7, and 15 has no constant in this
     * class, so app codes must not be passed where product codes are expected.
     */
    public static final int TICKR = 16;
    public static final int SYSTM_IOS = 17;
    public static final int SYSTM_ANDROID = 18;
    public static final int SYSTM_WEB = 19;
    public static final int SYSTM_MACOS = 20;
    public static final int SYSTM_WINDOWS = 21;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ELEMNT, ELEMNT_BOLT, ELEMNT_MINI, ELEMNT_RIVAL, ELEMNT_ROAM, BACA, BICA, UBERDROID, UBER, RUNFITDROID, RUNFIT,
            _7MWDROID, _7MW, UTILDROID, UNKNOWN, TICKR, SYSTM_IOS, SYSTM_ANDROID, SYSTM_WEB, SYSTM_MACOS, SYSTM_WINDOWS})
    public @interface CruxWahooAppTypeEnum {
    }

    public static String toString(@CruxWahooAppTypeEnum int val) {
        String str = get_nice_name(val);
        return (str == null) ? "NULL" : str;
    }

    public static native int from_nice_name(@Nullable String nice_name);

    public static native @Nullable String get_code_name(@CruxWahooAppTypeEnum int app);

    public static native @Nullable String get_nice_name(@CruxWahooAppTypeEnum int app);

    public static native int get_wahoo_product_type(@CruxWahooAppTypeEnum int app);
}
