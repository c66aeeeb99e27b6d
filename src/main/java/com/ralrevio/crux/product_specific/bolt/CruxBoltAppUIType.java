/*
 * Maps an app type to one of two UI versions and names them for logging. BOLT_2 and ROAM_2 get V2;
 * every other known type gets V1.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppUIType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppUITypeEnum {}

    public static final int V1 = 0;
    public static final int V2 = 1;

    public static String toString(@CruxBoltAppUITypeEnum int boltAppUIVersion) {
        switch (boltAppUIVersion) {
            case V1:
                return "V1";
            case V2:
                return "V2";
            default:
                return "Unknown";
        }
    }

    public static @CruxBoltAppUIType.CruxBoltAppUITypeEnum int fromCruxBoltAppType(@CruxBoltAppType.CruxBoltAppTypeEnum int boltAppType) {
        switch (boltAppType) {
            case CruxBoltAppType.ELEMNT:
            case CruxBoltAppType.BOLT:
            case CruxBoltAppType.ROAM:
            // ROAM_1_1 uses the V1 UI even though CruxBoltAppType.isGen2 reports it as Gen2, so
            // the UI version cannot be inferred from the generation.
            case CruxBoltAppType.ROAM_1_1:
                return V1;

            case CruxBoltAppType.BOLT_2:
            case CruxBoltAppType.ROAM_2:
                return V2;

            default:
                Log.assert_(boltAppType);
                return V1; // Default to V1
        }
    }

}
