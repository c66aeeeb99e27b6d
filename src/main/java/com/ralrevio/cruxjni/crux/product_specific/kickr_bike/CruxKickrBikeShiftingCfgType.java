/*
 * Copies the native shifting configuration codes into int constants and adds a source-only
 * annotation to mark typed parameters. It also checks which front chainring counts each shifting
 * type allows.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleKickrBikeCp.CruxCodecBtleKickrBikeShiftingCfgType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shifting configuration of a KICKR BIKE profile. The values are the ones the bike's control point
 * carries (CruxCodecBtleKickrBikeShiftingCfgType) and the ones the shifting chips of the profile
 * screen send (0 to 4, 255 for unknown).
 */
public class CruxKickrBikeShiftingCfgType {

    public static final int SHIMANO = CruxCodecBtleKickrBikeShiftingCfgType.SHIMANO;
    public static final int SHIMANO_DI2_SYNCHRO = CruxCodecBtleKickrBikeShiftingCfgType.SHIMANO_DI2_SYNCHRO;
    public static final int SRAM_ETAP = CruxCodecBtleKickrBikeShiftingCfgType.SRAM_ETAP;
    public static final int SRAM_MECHANICAL = CruxCodecBtleKickrBikeShiftingCfgType.SRAM_MECHANICAL;
    public static final int CAMPAGNOLO = CruxCodecBtleKickrBikeShiftingCfgType.CAMPAGNOLO;
    public static final int UNKNOWN = CruxCodecBtleKickrBikeShiftingCfgType.UNKNOWN;

    /**
     * With SOURCE retention the annotation only guides tooling on int parameters and is dropped
     * from the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxKickrBikeShiftingCfgTypeEnum {}

    /**
     * Whether a front (chainring) setup with cogCount rings can be used with this shifting type.
     * Synchro shifting needs exactly two rings; SRAM groups take one or two; the others (and an
     * unknown type) take one to three, which is all the profile offers.
     */
    public static boolean supportsFrontCogCount(@CruxKickrBikeShiftingCfgTypeEnum int shiftingCfgType, int cogCount) {
        // Counts outside one to three are refused before the type is looked at, so even the
        // default branch accepts only 1, 2 or 3.
        if (cogCount < 1 || cogCount > 3) {
            return false;
        }
        // The case labels compile only because the copied constants are compile-time constants.
        // For example, SHIMANO_DI2_SYNCHRO with 3 passes the range check but fails cogCount == 2,
        // SRAM_ETAP with 2 passes, and CAMPAGNOLO with 3 falls to default and passes.
        switch (shiftingCfgType) {
            case SHIMANO_DI2_SYNCHRO:
                return cogCount == 2;
            case SRAM_ETAP:
            case SRAM_MECHANICAL:
                return cogCount <= 2;
            default:
                return true;
        }
    }

}
