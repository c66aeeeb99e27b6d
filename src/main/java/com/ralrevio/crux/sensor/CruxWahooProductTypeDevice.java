/*
 * Numeric device product ids, plus converters that turn three different inputs into one of them.
 * fromBoltAppType and fromBoltType each take their own numbering of bolt hardware, and
 * fromProductType takes a connector ProductType. Unknown numeric codes log an assertion and fall
 * back to APPLICATION, while an unmapped ProductType yields null, so callers of that method need a
 * null check.
 */
package com.ralrevio.crux.sensor;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWahooProductTypeDevice {

    /**
     * Marker for ints holding one of the device ids; with source retention it is not checked at
     * run time.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface CruxWahooProductTypeDeviceEnum {}
    
    /**
     * The constants are grouped by product family rather than sorted by value. Each value is
     * unique, and the values 4, 5, 12, 20, 21, 24 and 25 are unused.
     */
    public static final int GYM_ID = 18;
    public static final int SPINR_SC = 19;
    public static final int GEMSAFE_GEMSETST = 22;
    public static final int GEMSAFE = 23;
    public static final int GEM_CSAFE_DIAGNOSTIC = 27;
    public static final int RPM_SPEED = 26;
    public static final int GEM_ASSAULT_AIR_BIKE = 29;
    public static final int GEMNFC_GEMSAFE = 36;
    
    public static final int KICKR_SNAP = 16;
    public static final int COREHF_GYM_CONNECT = 17;
    public static final int KICKR = 1;
    public static final int APPLICATION = 0;
    public static final int TICKR = 7;
    public static final int TICKR_X = 8;
    public static final int TICKR_RUN = 10;
    public static final int RFLKT = 3;
    public static final int STAGES_POWER = 2;
    public static final int RPM_CADENCE = 6;
    public static final int BLUE_SC = 11;
    public static final int RFLKT_PLUS = 9;
    public static final int MAGELLAN_ECHO = 14;
    public static final int MAGELLAN_BOISE = 15;

    public static final int ELEMNT = 28;
    public static final int ELEMNT_MINI = 30;
    public static final int KICKR_BIKE = 32;
    public static final int ELEMNT_BOLT = 31;
    public static final int ELEMNT_RIVAL = 33;
    public static final int KICKR_CLIMB = 34;
    public static final int TICKR_FIT = 35;
    public static final int WAHOO_HEADWIND = 39;
    public static final int KICKR_CORE = 40;
    public static final int POWER_PEDALS = 41;
    public static final int DIRCON_ETHERNET = 42;
    public static final int ELEMNT_GEN2_BOLT = 43;
    public static final int KICKR_BIKE_JR = 44;
    public static final int TREADMILL = 45;
    public static final int KICKR_ROLLR = 46;
    public static final int ELEMNT_GEN2_ROAM = 47;

    public static final int ELEMNT_ROAM = 37;
    public static final int MINI_GPS = 38;
    
    public static final int CAPSTONE = 13;


    /**
     * Code 3 gives the second-generation BOLT here, whereas the app mapping in
     * CruxWahooProductTypeApp sends code 3 to the first-generation BOLT. Codes 4 and 5 both give
     * ELEMNT_GEN2_ROAM. Code 255 has no special case here, so it logs an assertion and returns
     * APPLICATION like any other unknown code.
     */
    public static @CruxWahooProductTypeDeviceEnum int fromBoltAppType(int boltAppType) {
        switch (boltAppType) {
            case 0:
                return ELEMNT;
            case 1:
                return ELEMNT_BOLT;
            case 2:
                return ELEMNT_ROAM;
            case 3:
                return ELEMNT_GEN2_BOLT;
            case 4:
            case 5:
                return ELEMNT_GEN2_ROAM;

            default:
                Log.assert_("fromBoltappType unhandled", boltAppType);
                return APPLICATION;
        }
    }

    /**
     * Left and right power pedals collapse into the single POWER_PEDALS id, so the side is lost.
     * Switching on a null enum throws NullPointerException before any case is tried.
     */
    public static Integer fromProductType(ProductType productType) {
        switch (productType) {
            case WAHOO_KICKR: return CruxWahooProductTypeDevice.KICKR;
            case WAHOO_KICKR_SNAP: return CruxWahooProductTypeDevice.KICKR_SNAP;
            case WAHOO_KICKR_BIKE: return CruxWahooProductTypeDevice.KICKR_BIKE;
            case WAHOO_KICKR_BIKE_JR: return CruxWahooProductTypeDevice.KICKR_BIKE_JR;

            case WAHOO_RPM: return CruxWahooProductTypeDevice.RPM_CADENCE;
            case WAHOO_RPM_SPEED: return CruxWahooProductTypeDevice.RPM_SPEED;

            case WAHOO_RFLKT: return CruxWahooProductTypeDevice.RFLKT;
            case WAHOO_RFLKT_PLUS: return CruxWahooProductTypeDevice.RFLKT_PLUS;

            case WAHOO_BLUESC: return CruxWahooProductTypeDevice.BLUE_SC;

            case WAHOO_TICKR: return CruxWahooProductTypeDevice.TICKR;
            case WAHOO_TICKR_X: return CruxWahooProductTypeDevice.TICKR_X;
            case WAHOO_TICKR_RUN: return CruxWahooProductTypeDevice.TICKR_RUN;
            case WAHOO_TICKR_FIT: return CruxWahooProductTypeDevice.TICKR_FIT;

            case MAGELLAN_BOISE: return CruxWahooProductTypeDevice.MAGELLAN_BOISE;
            case MAGELLAN_ECHO: return CruxWahooProductTypeDevice.MAGELLAN_ECHO;

            case WAHOO_HEADWIND: return CruxWahooProductTypeDevice.WAHOO_HEADWIND;
            case WAHOO_KICKR_CORE: return CruxWahooProductTypeDevice.KICKR_CORE;
            case WAHOO_KICKR_CLIMB: return CruxWahooProductTypeDevice.KICKR_CLIMB;
            case WAHOO_KICKR_ROLLR: return CruxWahooProductTypeDevice.KICKR_ROLLR;

            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT: return CruxWahooProductTypeDevice.POWER_PEDALS;
            case WAHOO_DIRCON_ETHERNET: return CruxWahooProductTypeDevice.DIRCON_ETHERNET;
            case WAHOO_ELEMNT: return CruxWahooProductTypeDevice.ELEMNT;
            case WAHOO_ELEMNT_BOLT: return CruxWahooProductTypeDevice.ELEMNT_BOLT;
            case WAHOO_ELEMNT_RIVAL: return CruxWahooProductTypeDevice.ELEMNT_RIVAL;
            case WAHOO_ELEMNT_MINI: return CruxWahooProductTypeDevice.ELEMNT_MINI;
            case WAHOO_ELEMNT_ROAM: return CruxWahooProductTypeDevice.ELEMNT_ROAM;
            case WAHOO_TREADMILL: return CruxWahooProductTypeDevice.TREADMILL;
        }

        // Any ProductType constant without a case above ends here, so the method returns a boxed
        // Integer instead of a primitive int.
        return null;
    }

    /**
     * This numbering differs from fromBoltAppType even for the same small ints. For example, 2
     * gives ELEMNT_MINI here but ELEMNT_ROAM there, and 5 gives ELEMNT_GEN2_BOLT here but
     * ELEMNT_GEN2_ROAM there. Codes 4 and 6 both give ELEMNT_ROAM, and any code outside 0 to 7
     * logs an assertion and returns APPLICATION.
     */
    public static int fromBoltType(int boltType) {
        switch (boltType) {
            case 0:
                return ELEMNT;
            case 1:
                return ELEMNT_BOLT;
            case 2:
                return ELEMNT_MINI;
            case 3:
                return ELEMNT_RIVAL;
            case 4:
            case 6:
                return ELEMNT_ROAM;
            case 5:
                return ELEMNT_GEN2_BOLT;
            case 7:
                return ELEMNT_GEN2_ROAM;
            default:
                Log.assert_("fromBoltType unhandled", boltType);
                return APPLICATION;
        }
    }
}
