/*
 * Groups raw positioning-assistance codes 0 to 5 into two families, MediaTek EPO and Sony, and
 * names those families. Anything else asserts and is treated as Sony.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltGpsPosAssistType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltGpsPosAssistTypeEnum {
    }

    public static final int MEDIATEK_EPO = 0;
    public static final int SONY_PA = 1;

    public static @CruxBoltGpsPosAssistTypeEnum
    int getGpsPosAssistSmType(int gpsPosAssistType) {
        // Codes 0 to 2 give MEDIATEK_EPO and codes 3 to 5 give SONY_PA; for example, 4 gives
        // SONY_PA. Any other code asserts and falls back to SONY_PA.
        switch (gpsPosAssistType) {
            case 0:
            case 1:
            case 2:
                return MEDIATEK_EPO;
            case 3:
            case 4:
            case 5:
                return SONY_PA;
            default:
                Log.assert_(gpsPosAssistType);
                return SONY_PA; // Be safe
        }
    }


    /**
     * isSony and isEpo classify the raw code through getGpsPosAssistSmType, so isEpo(2) is true
     * even though 2 is not a constant of this class.
     */
    public static boolean isSony(@CruxBoltGpsPosAssistTypeEnum int gpsPosAssistType) {
        return getGpsPosAssistSmType(gpsPosAssistType) == SONY_PA;
    }

    public static boolean isEpo(@CruxBoltGpsPosAssistTypeEnum int gpsPosAssistType) {
        return getGpsPosAssistSmType(gpsPosAssistType) == MEDIATEK_EPO;
    }

    /**
     * This switches on the two family constants, not the raw codes, so any raw code above 1 gives
     * an empty string.
     */
    public static String toString(@CruxBoltGpsPosAssistTypeEnum int gpsPosAssistType) {
        switch (gpsPosAssistType) {
            case MEDIATEK_EPO:
                return "MEDIATEK_EPO";
            case SONY_PA:
                return "SONY_PA";
            default:
                return "";
        }
    }

}
