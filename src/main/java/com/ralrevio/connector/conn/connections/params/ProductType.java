/*
 * Catalogs known sensor and device products, each with a unique integer code and zero or more
 * regular expressions for the advertised device name, and maps them to and from the connector's
 * SensorType. Class initialization builds a code-to-constant index and fails if two constants
 * share a code, so fromCode resolves a stored or received code in one lookup. fromName walks the
 * constants in declaration order and returns the first whose pattern matches the whole name, while
 * fromSensorType picks a default product for a sensor category. getSensorType maps back to a
 * category, and the is* predicates group constants by family, some reusing isKickr or
 * getSensorType.
 */
package com.ralrevio.connector.conn.connections.params;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

/**
 * Defines ProductTypes, not all of these products are earlier or currently implemented. Each
 * ProductType must have a unique code value.
 */
public enum ProductType {

    // Bluetootth Sensors
    BEETS_BLU(0, "^Beets BLU HRM1$"),
    CASIO_STB1000(1, "^CASIO STB-1000 $"),
    CATEYE_CSC(2, "^CATEYE_CSC$"),
    CATEYE_HR(3, "^CATEYE_HRM$"),
    CYCLEOPS_POWERCAL(4, "^PowerCal$"),
    CYCLEOPS_POWERTAP(5, "^powertap$"),
    KINETIC_IN_RIDE(6, "^InRide by Wahoo$"), // Kinetic InRide
    MAGELLAN_BOISE(7, "^Boise$"),
    MAGELLAN_ECHO(8, "^Echo$"),
    MI_COACH_HRM(9, "^miCoach HRM$"),
    /**
     * A constant with several patterns is matched if any one of them accepts the name; both
     * "ALPHA" and "MIO GLOBAL" resolve here.
     */
    MIO_GLOBAL_ALPHA(10, "^ALPHA$", "^MIO GLOBAL$"),
    /**
     * Constants built with no patterns get an empty regex array, so fromName never returns them;
     * they are reached only through fromCode, fromSensorType or direct reference.
     */
    NORDIC_DFU_MODE(11),
    PEAR_HRM(12, "^PEAR V1.7$", "^PEAR V3.0$"),
    POLAR_RUN(13, "^Polar RUN [0-9a-fA-F]{8}$"),
    POWER_BEAM_PRO_BT(14, "^powerbeam$"),
    /**
     * String.matches must consume the entire name, so this pattern without a trailing $ still
     * accepts only exactly "Scosche HRM", not longer names that start with it.
     */
    SCOSCHE_HRM(15, "^Scosche HRM"),
    SCOSCHE_SPEED_CADENCE(16, "^Scosche BlueSC"),
    SLEEP_RATE_HR(17, "^SleepRate BLE v1.2$"),
    SMART_EASE_HR(18, "^Smart Ease HR Strap$"),
    SPREE_FITNESS_MONITOR(19, "^Spree$"),
    /**
     * Unanchored patterns behave the same under String.matches; "Stages 123" matches the second
     * pattern because the optional group takes " 123" (four characters, within 1 to 5).
     */
    STAGES_POWER(20, "stages_power_meter", "^Stages( [0-9 ]{1,5})?$"),
    TACX_SATORI(21, "^Tacx Satori"),
    TIMEX_M054(22, "^TIMEX [0-9a-fA-F]{4}$", "^RUNx50 [0-9a-fA-F]{4}$"),
    VIIIIVA_4IIII_HRM(23, "^Viiiiva[0-9a-fA-F]{4}$"),
    WAHOO_BALANCE(24, "^Wahoo Scale.*"),
    WAHOO_BLUEHR(25, "^Wahoo HRM.*"),
    /**
     * The patterns are tried in order and the first already accepts any suffix, so "Wahoo BlueSC
     * 1A2B" matches before the second pattern is checked.
     */
    WAHOO_BLUESC(26, "^Wahoo BlueSC.*", "^Wahoo BlueSC [0-9a-fA-F]{4}$"),
    /**
     * The pattern needs exactly "ELEMNT " followed by hex digits, so "ELEMNT MINI 1A2B" does not
     * match here and falls through to WAHOO_ELEMNT_MINI below.
     */
    WAHOO_ELEMNT(27, "^ELEMNT [0-9a-fA-F]{4}", "^ELEMNT [0-9a-fA-F]{6}"),
    /**
     * Codes need not follow declaration order or be contiguous; only their uniqueness is enforced
     * by the static block.
     */
    WAHOO_ELEMNT_MINI(55, "^ELEMNT MINI [0-9a-fA-F]{4}", "^ELEMNT MINI [0-9a-fA-F]{6}"),
    WAHOO_ELEMNT_BOLT(56, "^ELEMNT BOLT [0-9a-fA-F]{4}", "^ELEMNT BOLT [0-9a-fA-F]{6}"),
    WAHOO_ELEMNT_RIVAL(60, "^ELEMNT RIVAL [0-9a-fA-F]{6}"),
    /**
     * Accepts a four- or five-hex-digit suffix or the bare name, e.g. "Wahoo KICKR 1A2B3".
     */
    WAHOO_KICKR(28, "^Wahoo KICKR [0-9a-fA-F]{4,5}$", "^Wahoo KICKR$"),
    WAHOO_KICKR_SNAP(46, "^KICKR SNAP [0-9a-fA-F]{4}$"),
    WAHOO_RFLKT(29, "^RFLKT$"),
    /**
     * The plus sign is escaped so it matches a literal "+"; "RFLKT+" matches here while "RFLKT"
     * matches the constant above.
     */
    WAHOO_RFLKT_PLUS(30, "^RFLKT\\+$"),
    WAHOO_RPM(31, "^Wahoo Cadence Pod$", "^Wahoo CADENCE( [0-9A-F]{4,5})?$", "^RPM$", "^RPM [0-9a-fA-F]{4}$"),
    WAHOO_TICKR(32, "^TICKR$", "^TICKR [0-9a-fA-F]{4}$"),
    WAHOO_TICKR_RUN(33, "^TICKR RUN$", "^TICKR RUN [0-9a-fA-F]{4}$"),
    WAHOO_TICKR_X(34, "^TICKR X$", "^TICKR X [0-9a-fA-F]{4}$"),
    WAHOO_TICKR_FIT(63, "^TICKR FIT [0-9a-fA-F]{4}$"),

    // Generic Bluetooth Sensors
    GENERIC_BIKE_CADENCE(35),
    GENERIC_BIKE_POWER(36),
    GENERIC_BIKE_SPEED(37),
    GENERIC_BIKE_SPEED_CADENCE(38),
    GENERIC_FOOTPOD(39),
    GENERIC_HEARTRATE(40),
    GENERIC_FITNESS_EQUIPMENT(47),
    GENERIC_GEAR_SELECTION(50),
    GENERIC_MUSCLE_OXYGEN(49),
    GENERIC_TYRE_PRESSURE(68),

    // Other
    SHIMANO_DI2(48),

    // Internal Sensors
    INTERNAL_ACCELEROMETER(41),
    INTERNAL_BAROMETER(42),
    INTERNAL_GPS(43),
    INTERNAL_TEMPERATURE(44),

    ANCS(45),

    WAHOO_RPM_SPEED(51, "^Wahoo SPEED( [0-9A-F]{4,5})?$"),

    /**
     * The unescaped dot matches any single character, so the separator between "P1" and "R" is not
     * checked.
     */
    POWERTAP_P1_RIGHT(52, "^powertap P1.R$"),
    POWERTAP_P1_LEFT(53, "^powertap P1.L$"),

    POLAR_LOOK_KEO(54, "^Polar PWR [0-9a-fA-F]{8}$"),

    WAHOO_DFU(57),

    _2INPOWER(58, "^2INpower_[0-9]*$"),
    POWER2MAX_NG(59, "^P2M NG [0-9]*$", "^P2M_NG [0-9]*$"),

    POWERTAP_P1S(61, "^powertap P1.S$"),

    VIIIIVA_4IIII_PRECISION_PM(64, "^PRECISION$"),

    WAHOO_KICKR_CLIMB(65, "^KICKR CLIMB [0-9a-fA-F]{4}$"),

    /**
     * The digit group may be empty, so both "ASSIOMAU" and "ASSIOMA12U" match; the L and R
     * variants below differ only in the last letter.
     */
    ASSIOMA_PM_UNO(66, "^ASSIOMA([0-9]*)U$"),

    TACX_NEO(67, "^Tacx Neo [0-9]*$"),

    ELITE_DIRETO(69, "^DI$"),

    WAHOO_HEADWIND(70, "^HEADWIND [0-9a-fA-F]{4}$"),

    WAHOO_KICKR_CORE(71, "^KICKR CORE [0-9a-fA-F]{4}$"),

    FITIF_PM(72, "^Fitif Power!?"),

    PIONEER_PM(73),

    WAHOO_KICKR_BIKE(74, "^KICKR BIKE( [0-9A-F]{4,5})?$"),

    WAHOO_ELEMNT_ROAM(75, "^ELEMNT ROAM [0-9a-fA-F]{6}"),

    ASSIOMA_PM_LEFT(76, "^ASSIOMA([0-9]*)L$"),
    ASSIOMA_PM_RIGHT(77, "^ASSIOMA([0-9]*)R$"),

    GARMIN_VECTOR_3(78, "^V3 BLE:([0-9]*)$"),

    GENERIC_BIKE_RADAR(79),

    ANGI(80),

    GENERIC_LEV(81),

    INTERNAL_PPG(82),

    WAHOO_POWER_PEDALS_LEFT(83, "^POWRLINK ZERO [0-9a-fA-F]{4}$"),

    WAHOO_POWER_PEDALS_RIGHT(86, "^PLZR [0-9a-fA-F]{4}$"),

    WAHOO_DIRCON_ETHERNET(87),

    INTERNAL_ENERGY_ESTIMATOR(88),

    WAHOO_KICKR_BIKE_JR(89, "^KICKR BIKE JR( [0-9A-F]{4,5})?$"),

    WAHOO_KICKR_ROLLR(90, "^KICKR ROLLR( [0-9A-F]{4,5})?$"),

    GARMIN_HRM_PRO(91, "^HRM-Pro:([0-9]*)$"),

    WAHOO_TREADMILL(92, "^Wahoo TREAD( [0-9A-F]{4,5})?$"),
    
    STRYD(94),
    
    /**
     * Code 0xFFFF (65535) for the catch-all constant, kept apart from the small codes above; it
     * has no pattern, so fromName returns null rather than UNKNOWN for names nothing matches.
     */
    UNKNOWN(0xFFFF);

    /**
     * Cached once because values() returns a new array on every call; fromName and the static
     * block iterate this array instead.
     */
    public static final ProductType[] VALUES = ProductType.values();

    /**
     * Code-to-constant index filled by the static block below; it must be declared after VALUES
     * and before the block so both exist when the block runs.
     */
    private static final SparseArray<ProductType> CODE_LOOKUP = new SparseArray<>();

    static {
        for (ProductType productType : ProductType.VALUES) {
            // A duplicate code throws during class initialization, which makes the whole enum
            // unusable and surfaces the clash the first time the type is touched.
            if (CODE_LOOKUP.indexOfKey(productType.code) >= 0) {
                throw new AssertionError("Non unique code " + productType);
            } else {
                CODE_LOOKUP.put(productType.code, productType);
            }
        }
    }

    /**
     * Numeric identifier used by fromCode; must differ from every other constant's code.
     */
    private final int code;

    /**
     * Name patterns tested with String.matches in fromName; empty when the constant was declared
     * with only a code.
     */
    private final String[] regex;

    ProductType(int code, String ... regex) {
        this.code = code;
        this.regex = regex;
    }

    public int getCode() {
        return code;
    }

    // convenience

    public boolean isElemntComputer() {
        // ELEMNT family excluding WAHOO_ELEMNT_RIVAL, which isElemnt adds and isElemntWatch
        // reports on its own.
        switch (this) {
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_MINI:
                return true;
            default:
                return false;
        }
    }

    public boolean isElemnt() {
        switch (this) {
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_RIVAL:
                return true;
            default:
                return false;
        }
    }

    public boolean isGeneric() {
        switch (this) {
            case GENERIC_BIKE_CADENCE:
            case GENERIC_BIKE_POWER:
            case GENERIC_BIKE_SPEED:
            case GENERIC_BIKE_SPEED_CADENCE:
            case GENERIC_FOOTPOD:
            case GENERIC_HEARTRATE:
            case GENERIC_GEAR_SELECTION:
            case GENERIC_MUSCLE_OXYGEN:
            case GENERIC_FITNESS_EQUIPMENT:
            case GENERIC_TYRE_PRESSURE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only WAHOO_DIRCON_ETHERNET returns true; every other constant falls to the default.
     */
    public boolean isIndirectFwu() {
        switch (this) {
            case WAHOO_DIRCON_ETHERNET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Core KICKR models always count; the two bike models count only when includeBike is true, so
     * WAHOO_KICKR_BIKE gives false for isKickr(false) and true for isKickr(true).
     */
    public boolean isKickr(boolean includeBike) {
        switch (this) {
            case WAHOO_KICKR:
            case WAHOO_KICKR_SNAP:
            case WAHOO_KICKR_CORE:
            case WAHOO_KICKR_ROLLR:
                return true;
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_JR:
                return includeBike;
            default:
                return false;
        }
    }

    public boolean isKickrBike() {
        switch (this) {
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_JR:
                return true;
            default:
                return false;
        }
    }

    public boolean isRflkt() {
        switch (this) {
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
                return true;
            default:
                return false;
        }
    }

    public boolean isTickr() {
        switch (this) {
            case WAHOO_TICKR:
            case WAHOO_TICKR_RUN:
            case WAHOO_TICKR_X:
            case WAHOO_TICKR_FIT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Groups the KICKR models, GENERIC_FITNESS_EQUIPMENT and the listed third-party trainers;
     * WAHOO_KICKR_CLIMB and WAHOO_TREADMILL are not in this list and return false.
     */
    public boolean isTrainer() {
        switch (this) {
            case GENERIC_FITNESS_EQUIPMENT:

            case WAHOO_KICKR:
            case WAHOO_KICKR_SNAP:
            case WAHOO_KICKR_CORE:
            case WAHOO_KICKR_ROLLR:
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_JR:

            case TACX_NEO:
            case TACX_SATORI:

            case ELITE_DIRETO:
                return true;

            default:
                return false;

        }
    }

    /**
     * True for WAHOO_KICKR_CLIMB, for every model isKickr(true) accepts, including both bikes, and
     * for WAHOO_TREADMILL; all others return false.
     */
    public boolean isWallPowered() {
        switch (this) {
            case WAHOO_KICKR_CLIMB:
                return true;
            default:
                return isKickr(true) || this == WAHOO_TREADMILL;
        }
    }

    /**
     * Membership comes from this explicit list, not from a name prefix or pattern, so any constant
     * not listed returns false whatever its name patterns contain.
     */
    public boolean isWahoo() {
        switch (this) {
            case WAHOO_BALANCE:
            case WAHOO_BLUEHR:
            case WAHOO_BLUESC:
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_RIVAL:
            case WAHOO_KICKR:
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_JR:
            case WAHOO_KICKR_CLIMB:
            case WAHOO_KICKR_CORE:
            case WAHOO_KICKR_ROLLR:
            case WAHOO_KICKR_SNAP:
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
            case WAHOO_RPM:
            case WAHOO_RPM_SPEED:
            case WAHOO_TICKR:
            case WAHOO_TICKR_RUN:
            case WAHOO_TICKR_X:
            case WAHOO_TICKR_FIT:
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
            case WAHOO_DIRCON_ETHERNET:
            case WAHOO_HEADWIND:
            case WAHOO_TREADMILL:
            case WAHOO_DFU:
                return true;
            default:
                return false;
        }
    }

    public boolean isElemntWatch() {
        switch (this) {
            case WAHOO_ELEMNT_RIVAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Derived from getSensorType, so the KICKR trainers, which map to BIKE_POWER, count as power
     * meters, while TACX_NEO, which maps to FITNESS_EQUIP, does not.
     */
    public boolean isPowerMeter() {
        return getSensorType() == SensorType.BIKE_POWER;
    }

    /**
     * SparseArray.get returns null for a code with no constant, so callers must handle null for
     * unknown codes; 0xFFFF yields UNKNOWN, not null.
     */
    public static ProductType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    /**
     * Returns null for a null name or when no pattern matches. Constants are tried in declaration
     * order and the first match wins, so an earlier constant whose pattern also accepts a name
     * would shadow a later one.
     */
    public static ProductType fromName(String name) {
        if (name == null) {
            return null;
        }

        for (ProductType productType : ProductType.VALUES) {
            String[] regex = productType.regex;
            // Constants without patterns are skipped here.
            if (regex.length != 0) {
                for (String r : regex) {
                    if (name.matches(r)) {
                        return productType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Chooses a representative product for a sensor category, mostly a GENERIC_ or INTERNAL_
     * constant, though DISPLAY, ELEMNT, DFU and HEADWIND map to specific products. A null
     * sensorType throws when the switch evaluates it.
     */
    static ProductType fromSensorType(SensorType sensorType) {
        switch (sensorType) {
            case ACCEL:
                return INTERNAL_ACCELEROMETER;
            case BAROM:
                return INTERNAL_BAROMETER;
            case BIKE_POWER:
                return GENERIC_BIKE_POWER;
            case BIKE_SPEED_CADENCE:
                return GENERIC_BIKE_SPEED_CADENCE;
            case DISPLAY:
                return WAHOO_RFLKT;
            case FOOTPOD:
            case PEDOMETER:
                return GENERIC_FOOTPOD;
            case GPS:
                return INTERNAL_GPS;
            case HEARTRATE:
                return GENERIC_HEARTRATE;
            case MUSCLE_OXYGEN:
                return GENERIC_MUSCLE_OXYGEN;
            case TYRE_PRESSURE:
                return GENERIC_TYRE_PRESSURE;
            case GEAR_SELECTION:
                return GENERIC_GEAR_SELECTION;
            case TEMP:
                return INTERNAL_TEMPERATURE;
            case BIKE_CADENCE:
                return GENERIC_BIKE_CADENCE;
            case BIKE_SPEED:
                return GENERIC_BIKE_SPEED;
            case ELEMNT:
                return WAHOO_ELEMNT;
            case ANCS:
                return ANCS;
            case DFU:
                return ProductType.WAHOO_DFU;
            case FITNESS_EQUIP:
                return ProductType.GENERIC_FITNESS_EQUIPMENT;
            case HEADWIND:
                return ProductType.WAHOO_HEADWIND;
            case BIKE_RADAR:
                return GENERIC_BIKE_RADAR;
            case LEV:
                return GENERIC_LEV;
            case PPG:
                return INTERNAL_PPG;
            case ENERGY_ESTIMATOR:
                return INTERNAL_ENERGY_ESTIMATOR;
            case UNKNOWN:
                return UNKNOWN;
        }

        // Reached only for a SensorType with no case above; the value is passed to Log.assert_ and
        // INTERNAL_GPS is returned as the fallback.
        Log.assert_(sensorType);
        return INTERNAL_GPS;
    }

    /**
     * Inverse of fromSensorType at category level: many products share one SensorType, and ANGI,
     * WAHOO_BALANCE, WAHOO_DIRCON_ETHERNET and UNKNOWN all report UNKNOWN.
     */
    public SensorType getSensorType() {
        switch (this) {
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_RIVAL:
                return SensorType.ELEMNT;

            case ANGI:
                return SensorType.UNKNOWN;

            case GENERIC_BIKE_CADENCE:
            case WAHOO_RPM:
                return SensorType.BIKE_CADENCE;
            case GENERIC_BIKE_POWER:
            case WAHOO_KICKR:
            case WAHOO_KICKR_SNAP:
            case WAHOO_KICKR_CORE:
            case WAHOO_KICKR_ROLLR:
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_JR:
            case TACX_SATORI:
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
            case CYCLEOPS_POWERCAL:
            case CYCLEOPS_POWERTAP:
            case KINETIC_IN_RIDE:
            case STAGES_POWER:
            case POWERTAP_P1_RIGHT:
            case POWERTAP_P1_LEFT:
            case POLAR_LOOK_KEO:
            case _2INPOWER:
            case POWER2MAX_NG:
            case POWERTAP_P1S:
            case VIIIIVA_4IIII_PRECISION_PM:
            case ASSIOMA_PM_UNO:
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
            case PIONEER_PM:
            case FITIF_PM:
            case GARMIN_VECTOR_3:

                return SensorType.BIKE_POWER;

            case GENERIC_BIKE_SPEED:
            case WAHOO_RPM_SPEED:
                return SensorType.BIKE_SPEED;
            case GENERIC_BIKE_SPEED_CADENCE:
            case WAHOO_BLUESC:
            case CATEYE_CSC:
            case SCOSCHE_SPEED_CADENCE:
                return SensorType.BIKE_SPEED_CADENCE;
            case GENERIC_FOOTPOD:
            case STRYD:
                return SensorType.FOOTPOD;
            case GENERIC_HEARTRATE:
            case WAHOO_TICKR:
            case WAHOO_TICKR_RUN:
            case WAHOO_TICKR_X:
            case WAHOO_TICKR_FIT:
            case WAHOO_BLUEHR:
            case BEETS_BLU:
            case CATEYE_HR:
            case MI_COACH_HRM:
            case MIO_GLOBAL_ALPHA:
            case PEAR_HRM:
            case POLAR_RUN:
            case POWER_BEAM_PRO_BT:
            case SCOSCHE_HRM:
            case SLEEP_RATE_HR:
            case SMART_EASE_HR:
            case SPREE_FITNESS_MONITOR:
            case VIIIIVA_4IIII_HRM:
            case GARMIN_HRM_PRO:
                return SensorType.HEARTRATE;
            case GENERIC_GEAR_SELECTION:
            case SHIMANO_DI2:
                return SensorType.GEAR_SELECTION;
            case GENERIC_MUSCLE_OXYGEN:
                return SensorType.MUSCLE_OXYGEN;
            case GENERIC_FITNESS_EQUIPMENT:
            case TACX_NEO:
            case ELITE_DIRETO:
            case WAHOO_KICKR_CLIMB:
            case WAHOO_TREADMILL:
                return SensorType.FITNESS_EQUIP;
            case GENERIC_TYRE_PRESSURE:
                return SensorType.TYRE_PRESSURE;
            case WAHOO_DIRCON_ETHERNET:
            case WAHOO_BALANCE:
            case UNKNOWN:
                return SensorType.UNKNOWN;
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
            case CASIO_STB1000:
            case MAGELLAN_BOISE:
            case MAGELLAN_ECHO:
            case TIMEX_M054:
                return SensorType.DISPLAY;
            case WAHOO_DFU:
            case NORDIC_DFU_MODE:
                return SensorType.DFU;
            case WAHOO_HEADWIND:
                return SensorType.HEADWIND;
            case ANCS:
                return SensorType.ANCS;
            case INTERNAL_ACCELEROMETER:
                return SensorType.ACCEL;
            case INTERNAL_BAROMETER:
                return SensorType.BAROM;
            case INTERNAL_GPS:
                return SensorType.GPS;
            case INTERNAL_TEMPERATURE:
                return SensorType.TEMP;
            case GENERIC_BIKE_RADAR:
                return SensorType.BIKE_RADAR;
            case GENERIC_LEV:
                return SensorType.LEV;
            case INTERNAL_PPG:
                return SensorType.PPG;
            case INTERNAL_ENERGY_ESTIMATOR:
                return SensorType.ENERGY_ESTIMATOR;
            // Every constant declared above has a case, so this branch runs only if a constant is
            // added without one; it passes the constant to Log.assert_ and falls back to UNKNOWN.
            default:
                Log.assert_(this);
                return SensorType.UNKNOWN;
        }
    }

}
