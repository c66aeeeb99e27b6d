/*
 * Int codes for upgrade actions, an annotation for marking them, and a switch that turns a code
 * into a name.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharConfigUpgradeAction {
    public static final int CHECK = 0;
    public static final int DOWNLOAD = 1;
    public static final int INSTALL = 2;
    /**
     * NONE is 3, not 0, so an int defaulting to zero reads as CHECK.
     */
    public static final int NONE = 3;
    public static final int VERIFY = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltCharConfigUpgradeActionEnum {}

    /**
     * A code with no case, for example 7, gives "UNKNOWN_7", so the result is never null.
     */
    public static String toString(@CruxBoltCharConfigUpgradeActionEnum int upgradeAction) {
        switch (upgradeAction) {
            case CHECK: return "CHECK";
            case DOWNLOAD: return "DOWNLOAD";
            case INSTALL: return "INSTALL";
            case NONE: return "NONE";
            case VERIFY: return "VERIFY";
            default: return "UNKNOWN_" + upgradeAction;
        }
    }
}
