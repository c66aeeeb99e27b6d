/*
 * Maps app profile names and codes to one another and tests whether a code reaches a given level.
 * The constants mirror the cruxjni codes. The "plus" tests compare ranges up to FACTORY, so they
 * hold only if the native codes rise in the order STD, BETA, ALPHA, DEV, FACTORY.
 */
package com.ralrevio.crux.data_types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltAppProfile;

import java.util.Locale;

/**
 * The user profile of the app, which unlocks features in steps: STD (everyone), BETA, ALPHA, DEV,
 * and FACTORY for production test. Each level includes the ones below it, so "alpha plus" means
 * ALPHA or higher. The codes are the native ones (cruxjni CruxBoltAppProfile).
 */
public class CruxAppProfileType {

    public static final int STD = CruxBoltAppProfile.STD;
    public static final int BETA = CruxBoltAppProfile.BETA;
    public static final int ALPHA = CruxBoltAppProfile.ALPHA;
    public static final int DEV = CruxBoltAppProfile.DEV;
    public static final int FACTORY = CruxBoltAppProfile.FACTORY;

    /**
     * @param key the name of a profile, "STD", "BETA", "ALPHA", "DEV" or "FACTORY" (any case)
     * @return the profile code, null for an unknown name
     */
    @Nullable
    public static Integer fromKey(@Nullable String key) {
        // A null key is treated like an unknown name.
        if (key == null) return null;
        // Trims and upper-cases in Locale.US so the match does not depend on the device language;
        // for example, " beta " gives BETA.
        switch (key.trim().toUpperCase(Locale.US)) {
            case "STD":
                return STD;
            case "BETA":
                return BETA;
            case "ALPHA":
                return ALPHA;
            case "DEV":
                return DEV;
            case "FACTORY":
                return FACTORY;
            default:
                return null;
        }
    }

    public static boolean isStd(int profile) {
        return profile == STD;
    }

    /**
     * Any code outside BETA..FACTORY, including an unknown one, gives false.
     */
    public static boolean isBetaPlus(int profile) {
        return profile >= BETA && profile <= FACTORY;
    }

    public static boolean isAlphaPlus(int profile) {
        return profile >= ALPHA && profile <= FACTORY;
    }

    /**
     * FACTORY counts as dev as well, so production test builds get developer features.
     */
    public static boolean isDev(int profile) {
        return profile == DEV || profile == FACTORY;
    }

    @NonNull
    public static String toString(int profile) {
        switch (profile) {
            case STD:
                return "STD";
            case BETA:
                return "BETA";
            case ALPHA:
                return "ALPHA";
            case DEV:
                return "DEV";
            case FACTORY:
                return "FACTORY";
            default:
                // Unknown codes keep their number in the text, for example "UNKNOWN_9".
                return "UNKNOWN_" + profile;
        }
    }
}
