/*
 * Identifies the app a connection belongs to and maps that identity to names and properties. An
 * app id arrives either as a numeric bolt app code through fromCruxBoltAppType or as free text
 * through fromAppToken. fromAppToken matches against the strings that getAppCodeName produces, so
 * the two must stay in step. The remaining lookups turn an id into a cloud flag, a log file prefix
 * or a display name, and each logs an assertion for an id it does not list.
 */
package com.ralrevio.crux.sensor;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWahooProductTypeApp {

    /**
     * Marker for ints holding one of the app constants; with source retention it has no run-time
     * effect.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface CruxWahooProductTypeAppEnum {}
    
    public static final int ELEMNT = 0;
    public static final int ELEMNT_BOLT = 1;
    public static final int ELEMNT_MINI = 2;
    public static final int ELEMNT_RIVAL = 3;
    public static final int ELEMNT_ROAM = 4;
    public static final int BACA = 5;
    public static final int BICA = 6;
    public static final int UBERDROID = 7;
    public static final int UBER = 8;
    public static final int RUNFITDROID = 9;
    public static final int RUNFIT = 10;
    public static final int SMWDROID = 11;
    public static final int SMW = 12;
    public static final int UTILDROID = 13;
    /**
     * No constant has the value 15; the numbering jumps from UNKNOWN at 14 to TICKR at 16.
     */
    public static final int UNKNOWN = 14;
    public static final int TICKR = 16;
    public static final int SYSTM_IOS = 17;
    public static final int SYSTM_ANDROID = 18;
    public static final int SYSTM_MACOS = 19;
    public static final int SYSTM_WEB = 20;
    public static final int SYSTM_WINDOWS = 21;

    /**
     * Codes 1 and 3 both give ELEMNT_BOLT, and codes 2, 4 and 5 all give ELEMNT_ROAM, so
     * ELEMNT_MINI and ELEMNT_RIVAL are never produced here. Code 255 returns UNKNOWN quietly,
     * while any other unlisted code also returns UNKNOWN but logs an assertion first.
     */
    public static @CruxWahooProductTypeAppEnum int fromCruxBoltAppType(int cruxBoltAppType) {
        switch (cruxBoltAppType) {
            case 0:
                return ELEMNT;
            case 1:
            case 3:
                return ELEMNT_BOLT;
            case 2:
            case 4:
            case 5:
                return ELEMNT_ROAM;

            case 255:
                return UNKNOWN;
            default:
                Log.assert_("fromCruxBoltAppType unknown CruxBoltAppType", cruxBoltAppType);
                return UNKNOWN;
        }
    }
    
    // Names that contain other names (e.g. "ELEMNT BOLT" contains "ELEMNT") are checked first
    public static int fromAppToken(String appToken) {

        // The first substring match wins, so order matters: the token "ELEMNT BOLT v2" matches
        // here and never reaches the plain "ELEMNT" test further down. A null token throws
        // NullPointerException from String.contains. Each candidate string comes from
        // getAppCodeName, so changing a code name there changes what this method accepts.
        if (appToken.contains(getAppCodeName(ELEMNT_BOLT))) {
            return ELEMNT_BOLT;
        }
        if (appToken.contains(getAppCodeName(ELEMNT_MINI))) {
            return ELEMNT_MINI;
        }
        if (appToken.contains(getAppCodeName(ELEMNT_RIVAL))) {
            return ELEMNT_RIVAL;
        }
        if (appToken.contains(getAppCodeName(ELEMNT_ROAM))) {
            return ELEMNT_ROAM;
        }
        // "ELEMNT APP" is the display name that getAppNiceName gives to both BACA and BICA, and
        // this test maps it to BICA. It must stay above the plain "ELEMNT" test, because that test
        // would also match this string.
        if (appToken.contains(getAppCodeName(BICA)) || appToken.contains("ELEMNT APP")) {
            return BICA;
        }
        if (appToken.contains(getAppCodeName(ELEMNT))) {
            return ELEMNT;
        }

        if (appToken.contains(getAppCodeName(BACA))) {
            return BACA;
        }
        // "UBERDROID" contains "UBER", so the droid variant is tested first. RUNFITDROID before
        // RUNFIT and 7MWDROID before 7MW follow the same rule.
        if (appToken.contains(getAppCodeName(UBERDROID))) {
            return UBERDROID;
        }
        // "FITNESS" is the display name shared by UBER and UBERDROID, and a token carrying it
        // resolves to UBER.
        if (appToken.contains(getAppCodeName(UBER)) || appToken.contains("FITNESS")) {
            return UBER;
        }

        if (appToken.contains(getAppCodeName(RUNFITDROID))) {
            return RUNFITDROID;
        }
        if (appToken.contains(getAppCodeName(RUNFIT))) {
            return RUNFIT;
        }
        
        if (appToken.contains(getAppCodeName(SMWDROID))) {
            return SMWDROID;
        }
        if (appToken.contains(getAppCodeName(SMW))) {
            return SMW;
        }

        if (appToken.contains(getAppCodeName(UTILDROID))) {
            return UTILDROID;
        }

        if (appToken.contains(getAppCodeName(TICKR))) {
            return TICKR;
        }

        // None of the five SYSTM code names contains another, so their order among themselves does
        // not affect the result.
        if (appToken.contains(getAppCodeName(SYSTM_IOS))) {
            return SYSTM_IOS;
        }

        if (appToken.contains(getAppCodeName(SYSTM_ANDROID))) {
            return SYSTM_ANDROID;
        }

        if (appToken.contains(getAppCodeName(SYSTM_MACOS))) {
            return SYSTM_MACOS;
        }

        if (appToken.contains(getAppCodeName(SYSTM_WEB))) {
            return SYSTM_WEB;
        }

        if (appToken.contains(getAppCodeName(SYSTM_WINDOWS))) {
            return SYSTM_WINDOWS;
        }
        // A token that matches nothing gives UNKNOWN without logging, unlike the numeric mapping
        // above.
        return UNKNOWN;
    }

    /**
     * These strings are the ones fromAppToken searches for, so keep them distinct enough that the
     * containment order in that method still holds. SMW and SMWDROID use "7MW" rather than their
     * constant names. An unlisted id logs an assertion and returns an empty string.
     */
    public static String getAppCodeName(int cruxWahooProductTypeApp) {
        switch (cruxWahooProductTypeApp) {
            case UNKNOWN:     return "UNKNOWN";

            case BACA:        return "BACA";
            case BICA:        return "BICA";

            case ELEMNT:      return "ELEMNT";
            case ELEMNT_BOLT: return "ELEMNT BOLT";
            case ELEMNT_MINI: return "ELEMNT MINI";
            case ELEMNT_RIVAL: return "ELEMNT RIVAL";
            case ELEMNT_ROAM: return "ELEMNT ROAM";

            case UBER:        return "UBER";
            case UBERDROID:   return "UBERDROID";

            case RUNFIT:      return "RUNFIT";
            case RUNFITDROID: return "RUNFITDROID";

            case SMW:         return "7MW";
            case SMWDROID:    return "7MWDROID";

            case UTILDROID:   return "UTILDROID";

            case TICKR:       return "TICKR";

            case SYSTM_IOS: return "SYSTMIOS";
            case SYSTM_ANDROID: return "SYSTMDROID";
            case SYSTM_MACOS: return "SYSTMMAC";
            case SYSTM_WEB: return "SYSTMWEB";
            case SYSTM_WINDOWS: return "SYSTMWIN";
        }

        Log.assert_("getAppCodeName unknown cruxWahooProductTypeApp", cruxWahooProductTypeApp);
        return "";
    }

    /**
     * Each defined constant is listed explicitly on one side or the other, so an unlisted int,
     * such as 15, is the only way to reach the assertion; that case returns false.
     */
    public static boolean isCloudApp(@CruxWahooProductTypeAppEnum int cruxWahooProductTypeApp) {
        switch (cruxWahooProductTypeApp) {
            case UBER:
            case UBERDROID:
            case BICA:
            case BACA:
            case SYSTM_IOS:
            case SYSTM_ANDROID:
            case SYSTM_MACOS:
            case SYSTM_WEB:
            case SYSTM_WINDOWS:
                return true;

            case ELEMNT:
            case ELEMNT_BOLT:
            case ELEMNT_MINI:
            case ELEMNT_RIVAL:
            case ELEMNT_ROAM:
            case RUNFIT:
            case RUNFITDROID:
            case SMW:
            case SMWDROID:
            case UTILDROID:
            case TICKR:
            case UNKNOWN:
                return false;
        }

        Log.assert_("isCloudApp unknown cruxWahooProductTypeApp", cruxWahooProductTypeApp);
        return false;
    }

    /**
     * Only ten of the defined apps have a prefix. The three ELEMNT, BOLT and ROAM ids share one
     * prefix. The rest, including UNKNOWN, BICA, UBER, RUNFIT, SMW, ELEMNT_MINI, ELEMNT_RIVAL and
     * the non-Android SYSTM ids, log an assertion and return an empty string.
     */
    public static String getLogFileNamePrefix(int cruxWahooProductTypeApp) {
        switch (cruxWahooProductTypeApp) {
            case ELEMNT:
            case ELEMNT_BOLT:
            case ELEMNT_ROAM:
                return "BoltApp";

            case BACA:
                return "BACA";

            case UBERDROID:
                return "RalreVio";

            case RUNFITDROID:
                return "RunFit";

            case UTILDROID:
                return "WahooUtility";

            case SYSTM_ANDROID:
                return "SYSTM";

            case TICKR:
                return "Tickr";
        }

        Log.assert_("getLogFileNamePrefix unknown cruxWahooProductTypeApp", cruxWahooProductTypeApp);
        return "";
    }

    /**
     * Platform variants of one product share a single display name: BACA and BICA, UBER and
     * UBERDROID, RUNFIT and RUNFITDROID, SMW and SMWDROID, and all five SYSTM ids. An unlisted id
     * logs an assertion and returns an empty string.
     */
    public static String getAppNiceName(int cruxWahooProductTypeApp) {
        switch (cruxWahooProductTypeApp) {
            case ELEMNT:
                return "ELEMNT";
            case BACA:
            case BICA:
                return "ELEMNT APP";
            case ELEMNT_BOLT:
                return "ELEMNT BOLT";
            case ELEMNT_MINI:
                return "ELEMNT MINI";
            case ELEMNT_RIVAL:
                return "ELEMNT RIVAL";
            case ELEMNT_ROAM:
                return "ELEMNT ROAM";
            case UBER:
            case UBERDROID:
                return "FITNESS";
            case RUNFIT:
            case RUNFITDROID:
                return "RUNFIT";
            case SMW:
            case SMWDROID:
                return "7MW";
            case UTILDROID:
                return "UTILITY";

            case TICKR:
                return "TICKR";

            case SYSTM_IOS:
            case SYSTM_ANDROID:
            case SYSTM_MACOS:
            case SYSTM_WEB:
            case SYSTM_WINDOWS:
                return "SYSTM";

            case UNKNOWN:
                return "UNKNOWN";
        }

        Log.assert_("getAppNiceName unknown cruxWahooProductTypeApp", cruxWahooProductTypeApp);
        return "";
    }
}
