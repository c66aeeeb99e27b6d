/*
 * Product codes for lint-checked int parameters, covering a low range starting at APPLICATION (0),
 * a separate block from 501 to 504, and UNKNOWN at 0xFFFF. The class holds constants and the
 * source-retained annotation only; lint checks arguments marked with CruxWahooProductTypeEnum, but
 * nothing checks them at run time.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWahooProductType {

    /**
     * APPLICATION is 0, so an int field left at its default reads as APPLICATION, not UNKNOWN.
     */
    public static final int APPLICATION = 0;
    public static final int KICKR = 1;
    public static final int STAGES_POWER = 2;
    public static final int RFLKT = 3;
    public static final int POD = 4;
    public static final int POD_PEDOMETER = 5;
    public static final int POD_CADENCE = 6;
    public static final int TICKR = 7;
    public static final int TICKR_X = 8;
    public static final int RFLKT_PLUS = 9;
    public static final int TICKR_RUN = 10;
    public static final int BLUE_SC = 11;
    public static final int HIVE_PEDOMETER = 12;
    public static final int CAPSTONE = 13;
    public static final int ECHO = 14;

    /**
     * The low-range codes are not contiguous: 15 has no constant, and 17 (COREHF_GYM_CONNECT) is
     * declared much further down.
     */
    public static final int KICKR_SNAP = 16;
    public static final int GYM_ID = 18;
    public static final int SPINR_SC = 19;
    public static final int DEPRECATED_GEMDEV = 20;

    public static final int GEMSRB0101_DEPRECATED_OCT2015 = 21;
    public static final int GEMSAFE_GEMSETST = 22;
    public static final int GEMSAFE = 23;
    public static final int GEM_RETROFIT = 24;
    public static final int GEM_GYMCONNECT_HCI = 25;

    public static final int CYCLE_HUB_SPEED = 26;

    public static final int GEM_CSAFE_DIAGNOSTIC = 27;
    /**
     * ELEMNT is 28 here but 0 in CruxWahooAppType, and every name the two classes share has a
     * different value in each, such as ELEMNT_BOLT (31 versus 1) and UNKNOWN (0xFFFF versus 14),
     * so never cast between the two classes' codes.
     */
    public static final int ELEMNT = 28;

    public static final int GEM_ASSAULT_AIR_BIKE = 29;
    public static final int ELEMNT_MINI = 30;

    public static final int ELEMNT_BOLT = 31;
    public static final int KICKR_BIKE = 32;
    public static final int ELEMNT_RIVAL = 33;
    public static final int KICKR_CLIMB = 34;

    public static final int TICKR_FIT = 35;
    public static final int GEMNFC_GEMSAFE = 36;
    public static final int ELEMNT_ROAM = 37;

    public static final int ELEMNT_MINI_GPS = 38;

    public static final int KICKR_HEADWIND = 39;
    /**
     * POWER_PEDAL (41) is declared before KICKR_CORE (40); declaration order carries no meaning,
     * only the values do.
     */
    public static final int POWER_PEDAL = 41;
    public static final int KICKR_CORE = 40;

    public static final int DIRCON_ETHERNET = 42;
    public static final int ELEMNT_BOLT2 = 43;
    public static final int KICKR_BIKE_JUNIOR = 44;

    public static final int TREADMILL = 45;
    public static final int KICKR_ROLLR = 46;
    public static final int ELEMNT_GEN2_ROAM = 47;

    public static final int COREHF_GYM_CONNECT = 17;

    /**
     * Codes 501 to 504 form a block apart from the low range, so range checks written for the low
     * codes alone do not cover them.
     */
    public static final int SPEEDPLAY_NANO = 501;
    public static final int SPEEDPLAY_ZERO = 502;
    public static final int SPEEDPLAY_COMP = 503;
    public static final int SPEEDPLAY_AERO = 504;

    /**
     * 0xFFFF equals 65535, far above every other code here.
     */
    public static final int UNKNOWN = 0xFFFF;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({APPLICATION, KICKR, STAGES_POWER, RFLKT,
            POD,
            POD_PEDOMETER, POD_CADENCE,
            TICKR, TICKR_X,
            RFLKT_PLUS, TICKR_RUN,
            BLUE_SC,
            HIVE_PEDOMETER,
            CAPSTONE,
            ECHO,

            KICKR_SNAP,

            TICKR_FIT,

            COREHF_GYM_CONNECT,
            GYM_ID, SPINR_SC, DEPRECATED_GEMDEV,
            GEMSRB0101_DEPRECATED_OCT2015, GEMSAFE_GEMSETST, GEMSAFE, GEM_RETROFIT, GEM_GYMCONNECT_HCI,
            GEMNFC_GEMSAFE,

            SPEEDPLAY_NANO, SPEEDPLAY_ZERO, SPEEDPLAY_COMP, SPEEDPLAY_AERO,

            CYCLE_HUB_SPEED, GEM_CSAFE_DIAGNOSTIC, ELEMNT,

            GEM_ASSAULT_AIR_BIKE, ELEMNT_MINI, ELEMNT_BOLT, KICKR_BIKE, ELEMNT_RIVAL, KICKR_CLIMB, ELEMNT_ROAM, ELEMNT_MINI_GPS, ELEMNT_BOLT2, ELEMNT_GEN2_ROAM,

            KICKR_HEADWIND, POWER_PEDAL, KICKR_CORE,

            DIRCON_ETHERNET, KICKR_BIKE_JUNIOR,

            KICKR_ROLLR,

            TREADMILL,

            UNKNOWN})
    public @interface CruxWahooProductTypeEnum {
    }
}
