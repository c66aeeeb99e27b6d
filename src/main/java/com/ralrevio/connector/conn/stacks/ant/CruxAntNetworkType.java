/*
 * Defines int codes for three ANT network variants plus UNKNOWN, and converts them to names, to
 * the shared NetworkType enum and back. Conversions fall back to UNKNOWN or to NetworkType.ANT and
 * log an assertion for values they don't expect. The IntDef lets lint check the annotated int
 * parameters.
 */
package com.ralrevio.connector.conn.stacks.ant;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Int constants for the Crux ANT network types.
 */
public class CruxAntNetworkType {

    public static final int ANT_PLUS = 0;
    public static final int SHIMANO  = 1;
    public static final int PIONEER  = 2;
    /**
     * 0xFF lies outside the 0 to 2 range of the real network codes, so it cannot collide with
     * them.
     */
    public static final int UNKNOWN = 0xFF;

    public static String toString(@CruxAntNetworkTypeEnum int cruxNetworkType) {
        switch (cruxNetworkType) {
        case ANT_PLUS:  return "ANT_PLUS";
        case SHIMANO:   return "SHIMANO";
        case PIONEER:   return "PIONEER";
        case UNKNOWN:   return "UNKNOWN";
        // Unlisted codes keep their number in the text, e.g. 7 gives UNKNOWN_7.
        default:        return "UNKNOWN_" + cruxNetworkType;
        }
    }

    @NonNull
    public static NetworkType getNetworkType(@CruxAntNetworkTypeEnum int cruxNetworkType) {
        switch (cruxNetworkType) {
        case ANT_PLUS:  return NetworkType.ANT;
        case SHIMANO:   return NetworkType.ANT_SHIMANO;
        case PIONEER:   return NetworkType.ANT_PIONEER;
        // UNKNOWN also lands here, so it asserts and is reported as plain ANT.
        default:
            Log.assert_(cruxNetworkType);
            return NetworkType.ANT;
        }
    }

    @CruxAntNetworkTypeEnum
    public static int fromNetworkType(@NonNull NetworkType networkType) {
        switch (networkType) {
        case ANT:           return ANT_PLUS;
        case ANT_SHIMANO:   return SHIMANO;
        case ANT_PIONEER:   return PIONEER;
        // Non-ANT networks are expected input and map to UNKNOWN without an assertion; only enum
        // values listed in neither group trigger one.
        case BTLE:
        case GPS:
        case SIM:
        case INTERNAL:
        case TNP:
            break;
        default:
            Log.assert_(networkType);
            break;
        }
        return UNKNOWN;
    }

    @CruxAntNetworkTypeEnum
    public static int fromNetworkNumber(@CruxAntNetworkTypeEnum int networkType, 
                                        int networkNumber) {
        // ANT_PLUS yields 0, the ANT_PLUS code, whatever the number; the other two cases return a
        // code only for one exact number and otherwise fall through to UNKNOWN, as any other
        // network code does.
        switch (networkType) {
            case ANT_PLUS:  
                return 0;
            case SHIMANO:
                if (networkNumber == 0x2F) return PIONEER;
                else break;
            case PIONEER: 
                if (networkNumber == 0x39) return SHIMANO;
                else break;
        }

        return UNKNOWN;
    }

    /**
     * Source retention only: it drives lint checks and is absent at run time.
     */
    @IntDef({ANT_PLUS, SHIMANO, PIONEER, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntNetworkTypeEnum {}

}
