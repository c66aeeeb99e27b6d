/*
 * Turns a device's numeric type or Android model string into one of six app-type constants, or
 * UNKNOWN, and answers capability questions about it. Each capability predicate switches on that
 * constant. Unrecognised values are logged and mapped to a fixed fallback. The colour predicates
 * share one table of colour depths. isGen2 is simply the negation of isGen1.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.data_types.CruxAppProfileType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines the application type.
 */
public class CruxBoltAppType {

    private static final String TAG = "CruxBoltAppType";

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppTypeEnum {

    }

    /**
     * These constants are not the same numbers as the device type codes decoded below; for
     * example, device code 4 becomes ROAM (2) and code 5 becomes BOLT_2 (3).
     */
    public static final int ELEMNT = 0; // Gen1
    public static final int BOLT = 1; 	// Gen1
    public static final int ROAM = 2; 	// Gen1
    public static final int BOLT_2 = 3; // Gen2
    public static final int ROAM_1_1 = 4; // Gen2
    public static final int ROAM_2 = 5; // Gen2

    /**
     * UNKNOWN is 255, the same as the unknown device code. Only supportsNordic and toString list
     * it as a case; the other predicates reach it through their default branch and assert.
     */
    public static final int UNKNOWN = 0xFF;

    public static @CruxBoltAppTypeEnum
    int fromCruxBoltType(int boltType) {
        // Codes 2 and 3 have no app type and return UNKNOWN quietly, whereas codes above 7 other
        // than 255 also raise an assertion.
        switch (boltType) {
            case 0:
                return ELEMNT;
            case 1:
                return BOLT;
            case 2:
            case 3:
                return UNKNOWN;
            case 4:
                return ROAM;
            case 5:
                return BOLT_2;
            case 6:
                return ROAM_1_1;
            case 7:
                return ROAM_2;

            case 255:
                return UNKNOWN;

            default:
                Log.assert_(boltType);
                return UNKNOWN;
        }
    }

    public static @CruxBoltAppTypeEnum
    int fromAndroidModelString(String model) {
        // Matching is exact and case-sensitive, because a String switch uses equals. A null model
        // throws NullPointerException instead of reaching the default branch.
        switch (model) {
            case "ELEMNT":
                return ELEMNT;
            case "ELEMNT-BOLT":
                return BOLT;
            case "ELEMNT-ROAM":
                return ROAM;
            case "ELEMNT-BOLT2":
                return BOLT_2;
            case "ELEMNT-ROAM1.1":
                return ROAM_1_1;
            case "ELEMNT-ROAM2":
                return ROAM_2;
            default:
                Log.e(TAG, "Invalid Build.MODEL", model);
                return UNKNOWN;
        }
    }

    /**
     * The colour depth drives the two predicates below: 2 counts as no colour, more than 2 counts
     * as colour, and only 64 counts as enhanced colour. For example, ROAM gives 8, so it has
     * colour but not enhanced colour.
     */
    public static int getNumberOfColorsSupported(@CruxBoltAppTypeEnum int boltAppType) {
        switch (boltAppType) {
            case ELEMNT:
                return 2;
            case BOLT:
                return 2;
            case ROAM:
                return 8;
            case BOLT_2:
                return 64;
            case ROAM_1_1:
                return 8;
            case ROAM_2:
                return 64;
            default:
                Log.assert_(boltAppType);
                return 2; // Be safe
        }
    }

    public static boolean isColorSupported(@CruxBoltAppTypeEnum int boltAppType) {
        return getNumberOfColorsSupported(boltAppType) > 2;
    }

    public static boolean isEnhancedColorSupported(@CruxBoltAppTypeEnum int boltAppType) {
        return getNumberOfColorsSupported(boltAppType) >= 64;
    }

    public static boolean isGen1(@CruxBoltAppTypeEnum int boltAppType) {
        switch (boltAppType) {
            case ELEMNT:
                return true;
            case BOLT:
                return true;
            case ROAM:
                return true;
            case BOLT_2:
                return false;
            case ROAM_1_1:
                return false;
            case ROAM_2:
                return false;
            default:
                Log.assert_(boltAppType);
                return true; // Be safe
        }
    }

    /**
     * An unknown type is treated as Gen1 after the assertion in isGen1, so it is never reported as
     * Gen2.
     */
    public static boolean isGen2(@CruxBoltAppTypeEnum int boltAppType) {
        return !isGen1(boltAppType);
    }

    public static boolean supportsAls(@CruxBoltAppTypeEnum int boltAppType) {
        switch (boltAppType) {
            case ELEMNT:
                return false;
            case BOLT:
                return false;
            case ROAM:
                return false;
            case BOLT_2:
                return true;
            case ROAM_1_1:
                return true;
            case ROAM_2:
                return true;
            default:
                Log.assert_(boltAppType);
                return false; // Be safe
        }
    }

    /**
     * For known types this gives the same split as isGen2. UNKNOWN returns false without
     * asserting; any other unlisted value asserts.
     */
    public static boolean supportsNordic(@CruxBoltAppTypeEnum int boltAppType) {
        switch (boltAppType) {
            case ELEMNT:
            case BOLT:
            case ROAM:
                return false;

            case BOLT_2:
            case ROAM_1_1:
            case ROAM_2:
                return true;

            case UNKNOWN:
                return false;

            default:
                Log.assert_(boltAppType);
                return false; // Be safe
        }
    }

    /**
     * Values outside the table keep their number in the name; for example, 9 gives UNKNOWN_9.
     */
    public static String toString(@CruxBoltAppTypeEnum int boltAppType) {
        switch (boltAppType) {
            case ELEMNT:
                return "ELEMNT";
            case BOLT:
                return "BOLT";
            case ROAM:
                return "ROAM";
            case BOLT_2:
                return "BOLT_2";
            case ROAM_1_1:
                return "ROAM_1_1";
            case ROAM_2:
                return "ROAM_2";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                return "UNKNOWN_" + boltAppType;
        }
    }

    /**
     * Returns true only for BOLT_2 and ROAM_2, the same two types that CruxBoltAppUIType maps to
     * V2.
     */
    public static boolean useVtmMaps(@CruxBoltAppTypeEnum int boltAppType, int appProfileType) {
        CruxAppProfileType.isAlphaPlus(appProfileType);
        return boltAppType == BOLT_2 || boltAppType == ROAM_2;
    }

}
