/*
 * Chooses which map renderer the app uses for a device, given its numeric device type, firmware
 * versions and two override flags. Device types 0 to 4 and 6 always get MAP_FORGE. Types 5 and 7
 * get a VTM variant, picked by asking CruxBoltFeature whether map pan and zoom is supported. isVtm
 * and toString then read the chosen constant.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltAppMapType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltAppMapTypeEnum {

    }

    public static final int MAP_FORGE = 0;
    public static final int VTM = 1;
    public static final int VTM_WITH_PAN_ZOOM = 2;

    public static @CruxBoltAppMapTypeEnum
    int fromCruxBoltType(int boltType, int hwVersion, int swVersion, boolean forceVtm, boolean forceVtmWithPanZoom) {
        // The pan-zoom override is checked first, so with both flags true the result is
        // VTM_WITH_PAN_ZOOM.
        if (forceVtmWithPanZoom) {
            return VTM_WITH_PAN_ZOOM;
        } else if (forceVtm) {
            return VTM;
        } else {

            switch (boltType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    return MAP_FORGE;

                case 5:
                case 7: {
                    // The result depends on hardware and software version.
                    // CruxBoltFeature.isSupported returns false when the native library cannot be
                    // loaded, so the fallback is plain VTM, not MAP_FORGE.
                    boolean panZoom = CruxBoltFeature.isSupported(CruxBoltFeature.MAP_PAN_AND_ZOOM, boltType, hwVersion, swVersion);
                    return panZoom ? VTM_WITH_PAN_ZOOM : VTM;
                }

                case 255: // Unknown bolt type
                    return MAP_FORGE;

                // An unlisted type logs an assertion but still returns MAP_FORGE, so callers
                // always get one of the three constants.
                default:
                    Log.assert_("boltType", CruxBoltType.toString(boltType));
                    return MAP_FORGE;
            }
        }
    }

    public static boolean isVtm(@CruxBoltAppMapTypeEnum int mapType) {
        switch (mapType) {
            case MAP_FORGE:
                return false;
            case VTM:
            case VTM_WITH_PAN_ZOOM:
                return true;
            // Values outside the three constants assert and are treated as not VTM.
            default:
                Log.assert_("mapType", toString(mapType));
                return false;
        }
    }

    public static String toString(@CruxBoltAppMapTypeEnum int mapType) {
        switch (mapType) {
            case MAP_FORGE:
                return "MAP FORGE";
            case VTM:
                return "VTM";
            case VTM_WITH_PAN_ZOOM:
                return "VTM WITH PAN ZOOM";
            default:
                return "UNKNOWN";
        }
    }

}
