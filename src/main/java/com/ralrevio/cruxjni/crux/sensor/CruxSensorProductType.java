/*
 * Int constants naming sensor product types, an IntDef grouping them for lint, and static native
 * queries that classify a product type or convert between it and ANT numbering. toString asks
 * native code for a name and substitutes NULL when none comes back. Two more constants, UNKNOWN
 * and UNKNOWN_UINT8, sit outside the IntDef. No state is kept; each native call takes its ints
 * directly.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Convenience class for java interop
 */
@Keep
public class CruxSensorProductType {

    // _ CruxSensorProductType.hpp constants __________________________________________________________________________________

    public static final int BEETS_BLU = 0;
    public static final int CASIO_STB1000 = 1;
    public static final int CATEYE_CSC = 2;
    public static final int CATEYE_HR = 3;
    public static final int CYCLEOPS_POWERCAL = 4;
    public static final int CYCLEOPS_POWERTAP = 5;
    public static final int KINETIC_IN_RIDE = 6;
    public static final int MAGELLAN_BOISE = 7;
    public static final int MAGELLAN_ECHO = 8;
    public static final int MI_COACH_HRM = 9;
    public static final int MIO_GLOBAL_ALPHA = 10;
    public static final int NORDIC_DFU_MODE = 11;
    public static final int PEAR_HRM = 12;
    public static final int POLAR_RUN = 13;
    public static final int POWER_BEAM_PRO_BT = 14;
    public static final int SCOSCHE_HRM = 15;
    public static final int SCOSCHE_SPEED_CADENCE = 16;
    public static final int SLEEP_RATE_HR = 17;
    public static final int SMART_EASE_HR = 18;
    public static final int SPREE_FITNESS_MONITOR = 19;
    public static final int STAGES_POWER = 20;
    public static final int TACX_SATORI = 21;
    public static final int TIMEX_M054 = 22;
    public static final int VIIIIVA_4IIII = 23;
    public static final int WAHOO_BALANCE = 24;
    public static final int WAHOO_BLUEHR = 25;
    public static final int WAHOO_BLUESC = 26;
    public static final int WAHOO_ELEMNT = 27;
    public static final int WAHOO_KICKR = 28;
    public static final int WAHOO_RFLKT = 29;
    public static final int WAHOO_RFLKT_PLUS = 30;
    public static final int WAHOO_RPM = 31;
    public static final int WAHOO_TICKR = 32;
    public static final int WAHOO_TICKR_RUN = 33;
    public static final int WAHOO_TICKR_X = 34;
    public static final int GENERIC_BIKE_CADENCE = 35;
    public static final int GENERIC_BIKE_POWER = 36;
    public static final int GENERIC_BIKE_SPEED = 37;
    public static final int GENERIC_BIKE_SPEED_CADENCE = 38;
    public static final int GENERIC_FOOTPOD = 39;
    public static final int GENERIC_HEARTRATE = 40;
    public static final int INTERNAL_ACCELEROMETER = 41;
    public static final int INTERNAL_BAROMETER = 42;
    public static final int INTERNAL_GPS = 43;
    public static final int INTERNAL_TEMPERATURE = 44;
    public static final int ANCS = 45;
    public static final int WAHOO_KICKR_SNAP = 46;
    public static final int GENERIC_FITNESS_EQUIPMENT = 47;
    public static final int SHIMANO_DI2 = 48;
    public static final int GENERIC_MUSCLE_OXYGEN = 49;
    public static final int GENERIC_GEAR_SELECTION = 50;
    public static final int WAHOO_RPM_SPEED = 51;
    public static final int POWERTAP_P1_RIGHT = 52;
    public static final int POWERTAP_P1_LEFT = 53;
    public static final int POLAR_LOOK_KEO = 54;
    public static final int WAHOO_ELEMNT_MINI = 55;
    public static final int WAHOO_ELEMNT_BOLT = 56;
    public static final int WAHOO_DFU = 57;
    public static final int _2INPOWER = 58;
    public static final int POWER2MAX_NG = 59;
    public static final int WAHOO_ELEMNT_RIVAL = 60;
    public static final int POWERTAP_P1S = 61;
    public static final int INTERNAL_HEARTRATE = 62;
    public static final int WAHOO_TICKR_FIT = 63;
    public static final int VIIIIVA_4IIII_PRECISION_PM = 64;
    public static final int WAHOO_KICKR_CLIMB = 65;
    public static final int ASSIOMA_PM_UNO = 66;
    public static final int TACX_NEO = 67;
    public static final int GENERIC_TYRE_PRESSURE = 68;
    public static final int ELITE_DIRETO = 69;
    public static final int WAHOO_HEADWIND = 70;
    public static final int WAHOO_KICKR_CORE = 71;
    public static final int FITIF_PM = 72;
    public static final int PIONEER_PM = 73;
    public static final int WAHOO_KICKR_BIKE = 74;
    public static final int WAHOO_ELEMNT_ROAM = 75;
    public static final int ASSIOMA_PM_LEFT = 76;
    public static final int ASSIOMA_PM_RIGHT = 77;
    public static final int GARMIN_VECTOR_3 = 78;
    public static final int GENERIC_BIKE_RADAR = 79;
    public static final int ANGI = 80;
    public static final int GENERIC_LEV = 81;
    public static final int INTERNAL_PPG = 82;
    public static final int WAHOO_POWER_PEDALS_LEFT = 83;
    /**
     * 86 is declared ahead of 85, and no constant here uses 84.
     */
    public static final int WAHOO_POWER_PEDALS_RIGHT = 86;
    public static final int INTERNAL_PEDOMETER = 85;
    /**
     * Likewise, 88 is declared ahead of 87.
     */
    public static final int INTERNAL_ENERGY_ESTIMATOR = 88;
    public static final int WAHOO_DIRCON_ETHERNET = 87;
    public static final int WAHOO_KICKR_BIKE_JR = 89;
    public static final int WAHOO_KICKR_ROLLR = 90;
    /**
     * The values jump from 90 to 92; no constant here uses 91.
     */
    public static final int WAHOO_TREADMILL = 92;
    public static final int INTERNAL_SLEEP = 93;
    public static final int STRYD = 94;
    public static final int INTERNAL_HRV = 95;
    public static final int INTERNAL_RHR = 96;
    @IntDef({ 
            BEETS_BLU,
            CASIO_STB1000,
            CATEYE_CSC,
            CATEYE_HR,
            CYCLEOPS_POWERCAL,
            CYCLEOPS_POWERTAP,
            KINETIC_IN_RIDE,
            MAGELLAN_BOISE,
            MAGELLAN_ECHO,
            MI_COACH_HRM,
            MIO_GLOBAL_ALPHA,
            NORDIC_DFU_MODE,
            PEAR_HRM,
            POLAR_RUN,
            POWER_BEAM_PRO_BT,
            SCOSCHE_HRM,
            SCOSCHE_SPEED_CADENCE,
            SLEEP_RATE_HR,
            SMART_EASE_HR,
            SPREE_FITNESS_MONITOR,
            STAGES_POWER,
            TACX_SATORI,
            TIMEX_M054,
            VIIIIVA_4IIII,
            WAHOO_BALANCE,
            WAHOO_BLUEHR,
            WAHOO_BLUESC,
            WAHOO_ELEMNT,
            WAHOO_KICKR,
            WAHOO_RFLKT,
            WAHOO_RFLKT_PLUS,
            WAHOO_RPM,
            WAHOO_TICKR,
            WAHOO_TICKR_RUN,
            WAHOO_TICKR_X,
            GENERIC_BIKE_CADENCE,
            GENERIC_BIKE_POWER,
            GENERIC_BIKE_SPEED,
            GENERIC_BIKE_SPEED_CADENCE,
            GENERIC_FOOTPOD,
            GENERIC_HEARTRATE,
            INTERNAL_ACCELEROMETER,
            INTERNAL_BAROMETER,
            INTERNAL_GPS,
            INTERNAL_TEMPERATURE,
            ANCS,
            WAHOO_KICKR_SNAP,
            GENERIC_FITNESS_EQUIPMENT,
            SHIMANO_DI2,
            GENERIC_MUSCLE_OXYGEN,
            GENERIC_GEAR_SELECTION,
            WAHOO_RPM_SPEED,
            POWERTAP_P1_RIGHT,
            POWERTAP_P1_LEFT,
            POLAR_LOOK_KEO,
            WAHOO_ELEMNT_MINI,
            WAHOO_ELEMNT_BOLT,
            WAHOO_DFU,
            _2INPOWER,
            POWER2MAX_NG,
            WAHOO_ELEMNT_RIVAL,
            POWERTAP_P1S,
            INTERNAL_HEARTRATE,
            WAHOO_TICKR_FIT,
            VIIIIVA_4IIII_PRECISION_PM,
            WAHOO_KICKR_CLIMB,
            ASSIOMA_PM_UNO,
            TACX_NEO,
            GENERIC_TYRE_PRESSURE,
            ELITE_DIRETO,
            WAHOO_HEADWIND,
            WAHOO_KICKR_CORE,
            FITIF_PM,
            PIONEER_PM,
            WAHOO_KICKR_BIKE,
            WAHOO_ELEMNT_ROAM,
            ASSIOMA_PM_LEFT,
            ASSIOMA_PM_RIGHT,
            GARMIN_VECTOR_3,
            GENERIC_BIKE_RADAR,
            ANGI,
            GENERIC_LEV,
            INTERNAL_PPG,
            WAHOO_POWER_PEDALS_LEFT,
            WAHOO_POWER_PEDALS_RIGHT,
            INTERNAL_PEDOMETER,
            INTERNAL_ENERGY_ESTIMATOR,
            WAHOO_DIRCON_ETHERNET,
            WAHOO_KICKR_BIKE_JR,
            WAHOO_KICKR_ROLLR,
            WAHOO_TREADMILL,
            INTERNAL_SLEEP,
            STRYD,
            INTERNAL_HRV,
            INTERNAL_RHR,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorProductTypeEnum {
    }

    /**
     * Returns whatever the native string lookup gives, or the literal NULL when it yields null.
     * For example, toString(UNKNOWN) returns string(65535) if that is non-null, and NULL
     * otherwise.
     */
    public static String toString(int sensor_product_type) {
        String rval = string(sensor_product_type);
        if (rval != null) {
            return rval;
        } else {
            return "NULL";
        }
    }

    // _ CruxSensorProductType.hpp constants containing enum classifications __________________

    public static final int UNKNOWN = 65535;
    /**
     * 255 is the largest unsigned 8-bit value. It also lies above 96, so an 8-bit field can hold
     * any listed product type as well as this marker.
     */
    public static final int UNKNOWN_UINT8 = 255;

    // _ CruxSensorProductType.hpp Method java wrapper natives _____________________________________________________________________

    public static native int get_product_type(int product_type);
    /**
     * get_sensor_type, the is_ checks and the supports_ checks each take a single product type and
     * return the native answer unchanged.
     */
    public static native int get_sensor_type(int sensor_product_type);
    public static native boolean is_generic(int product_type);
    public static native boolean is_internal(int product_type);
    public static native boolean is_elemnt(int product_type);
    /**
     * Converts a product type to an ANT+ device type. from_ant_plus_device_type and
     * from_ant_sensor_type take an ANT+ or ANT value as input instead.
     */
    public static native int get_ant_plus_device_type(int sensor_product_type);
    public static native boolean is_tickr(int product_type);
    public static native boolean is_kickr(int product_type);
    public static native boolean is_trainer(int product_type);
    public static native boolean supports_cadence(int product_type);
    public static native boolean supports_power(int product_type);
    /**
     * Source of the names that toString returns; the Java side adds only the null-to-NULL
     * substitution.
     */
    public static native String string(int product_type);
    public static native int from_ant_plus_device_type(int ant_plus_device_type);
    public static native int from_ant_sensor_type(int ant_sensor_type);
}
