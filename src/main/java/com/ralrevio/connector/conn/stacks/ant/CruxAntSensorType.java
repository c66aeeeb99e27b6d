/*
 * Defines int codes for the ANT sensor kinds and translates them to and from per-network ANT
 * device-type numbers. It also maps them to the app's SensorType, ProductType and NetworkType, to
 * expected capability sets, to key strings and to display names. Incoming device types are routed
 * by CruxAntNetworkType code to the ANT+, Shimano or Pioneer table, and unrecognised input becomes
 * UNKNOWN with a warning or assertion. Lookups from a sensor code fall back to a fixed default per
 * method. getNetworkType chains through getCruxAntNetworkType and CruxAntNetworkType, and fromKey
 * uses getKey over VALUES, so a new code has to be added to every switch and to the IntDef before
 * it converts everywhere.
 */
package com.ralrevio.connector.conn.stacks.ant;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.EnumUtils;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntPioneerDeviceType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntShimanoDeviceType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;
import java.util.Set;

public class CruxAntSensorType {

    /**
     * Codes run from 0 to 14 and then 16; 15 is not assigned.
     */
    public static final int PLUS_BIKE_CADENCE       = 0;
    public static final int PLUS_BIKE_POWER         = 1;
    public static final int PLUS_BIKE_SPEED         = 2;
    public static final int PLUS_BIKE_SPEED_CADENCE = 3;
    public static final int PLUS_HEART_RATE         = 4;
    public static final int PLUS_STRIDE             = 5;
    public static final int PLUS_FITNESS_EQUIPMENT  = 6;
    public static final int PLUS_MUSCLE_OXYGEN      = 7;
    public static final int PLUS_SHIFTING           = 8;
    public static final int PLUS_TYRE_PRESSURE      = 9;
    public static final int SHIMANO_DI2             = 10;
    public static final int PIONEER_PM_L            = 11;
    public static final int PIONEER_PM_R            = 12;
    public static final int PLUS_BIKE_RADAR         = 13;
    public static final int PLUS_LEV                = 14;
    public static final int PLUS_STRYD              = 16;

    /**
     * Every method here that produces a sensor code returns this for input it cannot map.
     */
    public static final int UNKNOWN                 = 0xFFFF;

    private static final String TAG = "CruxAntSensorType";
    
    /**
     * The sensor type values.
     */
    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxAntSensorType.class);

    /**
     * Forward table for ANT+ numbers; getAntDeviceType holds the reverse, and the two tables must
     * stay in step for a code to round-trip.
     */
    public static int fromAntPlusDeviceType(int antDeviceType) {
        switch (antDeviceType) {
        case 122:   return PLUS_BIKE_CADENCE; 
        case 11:    return PLUS_BIKE_POWER;
        case 123:   return PLUS_BIKE_SPEED;
        case 121:   return PLUS_BIKE_SPEED_CADENCE;
        case 120:   return PLUS_HEART_RATE;
        case 124:   return PLUS_STRIDE;
        case 17:    return PLUS_FITNESS_EQUIPMENT;
        case 31:    return PLUS_MUSCLE_OXYGEN;
        case 34:    return PLUS_SHIFTING;
        case 48:    return PLUS_TYRE_PRESSURE;
        case 40:    return PLUS_BIKE_RADAR;
        case 20:    return PLUS_LEV;
        case 251:   return PLUS_STRYD;
        // Unlisted numbers log only a warning, not an assertion, and give UNKNOWN.
        default:
            Log.w(TAG, "fromANTDeviceTypeAntPlus unexpected", antDeviceType);
            return UNKNOWN;
        }
    }

    /**
     * Pioneer table: 64 gives the right and 65 the left pedal code; 255 and all other numbers both
     * give UNKNOWN and differ only in the logged word.
     */
    public static int fromAntPioneerDeviceType(int antDeviceType) {
        switch (antDeviceType) {
        case 64:    return PIONEER_PM_R;
        case 65:    return PIONEER_PM_L;
        case 255:  
            Log.w(TAG, "fromANTDeviceTypePioneer unknown", CruxAntPioneerDeviceType.toString(antDeviceType));
            return UNKNOWN;
        default:
            Log.w(TAG, "fromANTDeviceTypePioneer invalid", CruxAntPioneerDeviceType.toString(antDeviceType));
            return UNKNOWN;
        }
    }

    /**
     * Shimano table: only 1 maps, to SHIMANO_DI2; 255 and all other numbers give UNKNOWN with a
     * warning.
     */
    public static int fromAntShimanoDeviceType(int antDeviceType) {
        switch (antDeviceType) {
        case 1:     return SHIMANO_DI2;
        case 255:  
            Log.w(TAG, "fromANTDeviceTypeShimano unknown", CruxAntShimanoDeviceType.toString(antDeviceType));
            return UNKNOWN;
        default:
            Log.w(TAG, "fromANTDeviceTypeShimano invalid", CruxAntShimanoDeviceType.toString(antDeviceType));
            return UNKNOWN;
        }
    }

    /**
     * The network code chooses the table, so one number can mean different things, e.g. 1 is
     * SHIMANO_DI2 under SHIMANO but gives a warning and UNKNOWN under ANT_PLUS; an unlisted
     * network code asserts.
     */
    public static int fromDeviceType(@CruxAntNetworkType.CruxAntNetworkTypeEnum int networkType, 
                                     int antDeviceType) {
        switch (networkType) {
        case CruxAntNetworkType.ANT_PLUS:   return fromAntPlusDeviceType(antDeviceType);
        case CruxAntNetworkType.SHIMANO:    return fromAntShimanoDeviceType(antDeviceType);
        case CruxAntNetworkType.PIONEER:    return fromAntPioneerDeviceType(antDeviceType);
        default:
            Log.assert_(networkType);
            return UNKNOWN;
        }
    }

    /**
     * Reverse of the three device-type tables; the number is only meaningful together with
     * getCruxAntNetworkType, and UNKNOWN or any unlisted code asserts and gives 0.
     */
    public static int getAntDeviceType(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_CADENCE:         return 122;
        case PLUS_BIKE_POWER:           return 11;
        case PLUS_BIKE_SPEED:           return 123;
        case PLUS_BIKE_SPEED_CADENCE:   return 121;
        case PLUS_HEART_RATE:           return 120;
        case PLUS_STRIDE:               return 124;
        case PLUS_FITNESS_EQUIPMENT:    return 17;
        case PLUS_MUSCLE_OXYGEN:        return 31;
        case PLUS_SHIFTING:             return 34;
        case PLUS_TYRE_PRESSURE:        return 48;
        case SHIMANO_DI2:               return 1;
        case PIONEER_PM_L:              return 65;
        case PIONEER_PM_R:              return 64;
        case PLUS_BIKE_RADAR:           return 40;
        case PLUS_LEV:                  return 20;
        case PLUS_STRYD:                return 251;
        default:
            Log.assert_(cruxSensorType);
            return 0;
        }
    }

    /**
     * All 13 PLUS_ codes belong to ANT_PLUS, the two Pioneer codes to PIONEER and DI2 to SHIMANO;
     * anything else asserts and gives the network UNKNOWN.
     */
    public static int getCruxAntNetworkType(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_CADENCE:
        case PLUS_BIKE_POWER:
        case PLUS_BIKE_SPEED:
        case PLUS_BIKE_SPEED_CADENCE:
        case PLUS_HEART_RATE:
        case PLUS_STRIDE:
        case PLUS_FITNESS_EQUIPMENT:
        case PLUS_MUSCLE_OXYGEN:
        case PLUS_SHIFTING:
        case PLUS_TYRE_PRESSURE:
        case PLUS_BIKE_RADAR:
        case PLUS_LEV:
        case PLUS_STRYD:
            return CruxAntNetworkType.ANT_PLUS;

        case PIONEER_PM_L:
        case PIONEER_PM_R:
            return CruxAntNetworkType.PIONEER;

        case SHIMANO_DI2:
            return CruxAntNetworkType.SHIMANO;
            
        default:
            Log.assert_(cruxSensorType);
            return CruxAntNetworkType.UNKNOWN;
        }
    }

    /**
     * Builds a new EnumSet on each call, so the caller may change it freely. DeviceInfo is always
     * present. PLUS_FITNESS_EQUIPMENT, UNKNOWN and unlisted codes get nothing more and no
     * assertion.
     */
    @NonNull
    public static Set<CapabilityType> getExpectedCapabilities(@CruxAntSensorType.CruxAntSensorTypeEnum int cruxSensorType) {
        final Set<CapabilityType> rCTypes = EnumSet.noneOf(CapabilityType.class);
        rCTypes.add(CapabilityType.DeviceInfo);
        
        switch (cruxSensorType) {
        case PLUS_BIKE_POWER:
            rCTypes.add(CapabilityType.BikePower);
            break;

        case PLUS_BIKE_CADENCE:    
            rCTypes.add(CapabilityType.CrankRevs);
            break;
            
        case PLUS_BIKE_SPEED:      
            rCTypes.add(CapabilityType.WheelRevs);
            break;
            
        case PLUS_BIKE_SPEED_CADENCE:
            rCTypes.add(CapabilityType.CrankRevs);
            rCTypes.add(CapabilityType.WheelRevs);
            break;
            
        case PIONEER_PM_L:
        case PIONEER_PM_R:
            rCTypes.add(CapabilityType.PioneerPedalMonitor);
            break;
            
        case PLUS_HEART_RATE:
            rCTypes.add(CapabilityType.Heartrate);
            break;
            
        case PLUS_STRIDE:
        case PLUS_STRYD:
            rCTypes.add(CapabilityType.RunSteps);
            break;   
            
        case PLUS_BIKE_RADAR:
            rCTypes.add(CapabilityType.BikeRadar);
            break;
            
        case PLUS_LEV:
            rCTypes.add(CapabilityType.Lev);
            break;
            
        case PLUS_TYRE_PRESSURE:
            rCTypes.add(CapabilityType.TyrePressure);
            break;
            
        // DI2 and ANT+ shifting share the same pair, e.g. SHIMANO_DI2 gives DeviceInfo,
        // GearSelection and Battery.
        case SHIMANO_DI2:
        case PLUS_SHIFTING:
            rCTypes.add(CapabilityType.GearSelection);
            rCTypes.add(CapabilityType.Battery);
            break;
            
        case PLUS_MUSCLE_OXYGEN:
            rCTypes.add(CapabilityType.Moxy);
            break;
        }
        
        return rCTypes;
    }

    /**
     * One distinct string per listed code, matched exactly by fromKey for the reverse lookup;
     * UNKNOWN and unlisted codes assert.
     */
    @NonNull
    public static String getKey(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_POWER:           return "ANTPLUS_BIKE_POWER_SENSOR";
        case PLUS_BIKE_CADENCE:         return "ANTPLUS_BIKE_CADENCE_SENSOR";
        case PLUS_BIKE_SPEED:           return "ANTPLUS_BIKE_SPEED_SENSOR";
        case PLUS_BIKE_SPEED_CADENCE:   return "ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR";
        case PLUS_HEART_RATE:           return "ANTPLUS_HEART_RATE_SENSOR";
        case PLUS_STRIDE:               return "ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR";
        case PLUS_FITNESS_EQUIPMENT:    return "ANTPLUS_FITNESS_EQUIPMENT";
        case PLUS_MUSCLE_OXYGEN:        return "ANTPLUS_MUSCLE_OXYGEN_SENSOR";
        case PLUS_SHIFTING:             return "ANTPLUS_SHIFTING_SENSOR";
        case PLUS_TYRE_PRESSURE:        return "ANTPLUS_TYRE_PRESSURE";
        case PLUS_BIKE_RADAR:           return "ANTPLUS_BIKE_RADAR";
        case PLUS_LEV:                  return "ANTPLUS_LEV";
        case SHIMANO_DI2:               return "SHIMANO_DI2_SENSOR";
        case PIONEER_PM_L:              return "ANT_PIONEER_PM_L";
        case PIONEER_PM_R:              return "ANT_PIONEER_PM_R";
        case PLUS_STRYD:                return "ANTPLUS_STRYD";
        default:
            Log.assert_(cruxSensorType);
            return "";
        }
    }

    /**
     * Returns the first code in VALUES whose getKey result equals the argument, else UNKNOWN; the
     * comparison is exact and case-sensitive, and each call scans the codes from the start.
     */
    @CruxAntSensorTypeEnum
    public static int fromKey(@NonNull String key) {
        for (int sensorType : VALUES) {
            if (getKey(sensorType).equals(key)) {
                return sensorType;
            }
        }
        
        return UNKNOWN;
    }

    /**
     * Two steps, from sensor code to network code and then to NetworkType; UNKNOWN asserts in both
     * steps and ends as NetworkType.ANT.
     */
    @NonNull
    public static NetworkType getNetworkType(@CruxAntSensorTypeEnum int cruxSensorType) {
        return CruxAntNetworkType.getNetworkType(getCruxAntNetworkType(cruxSensorType));
    }

    /**
     * Both Pioneer sides give PIONEER_PM, so the side cannot be recovered from the product type.
     */
    @NonNull
    public static ProductType getProductType(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_POWER:           return ProductType.GENERIC_BIKE_POWER;
        case PLUS_BIKE_CADENCE:         return ProductType.GENERIC_BIKE_CADENCE;
        case PLUS_BIKE_SPEED:           return ProductType.GENERIC_BIKE_SPEED;
        case PLUS_BIKE_SPEED_CADENCE:   return ProductType.GENERIC_BIKE_SPEED_CADENCE;
        case PLUS_HEART_RATE:           return ProductType.GENERIC_HEARTRATE;
        case PLUS_STRIDE:               return ProductType.GENERIC_FOOTPOD;
        case PLUS_FITNESS_EQUIPMENT:    return ProductType.GENERIC_FITNESS_EQUIPMENT;
        case PLUS_MUSCLE_OXYGEN:        return ProductType.GENERIC_MUSCLE_OXYGEN;
        case PLUS_SHIFTING:             return ProductType.GENERIC_GEAR_SELECTION;
        case PLUS_TYRE_PRESSURE:        return ProductType.GENERIC_TYRE_PRESSURE;
        case PLUS_BIKE_RADAR:           return ProductType.GENERIC_BIKE_RADAR;
        case PLUS_LEV:                  return ProductType.GENERIC_LEV;
        case SHIMANO_DI2:               return ProductType.SHIMANO_DI2;
        case PIONEER_PM_L:              
        case PIONEER_PM_R:              return ProductType.PIONEER_PM;
        case PLUS_STRYD:                return ProductType.STRYD;
        default:
            Log.assert_(cruxSensorType);
            return ProductType.UNKNOWN;
        }
    }

    /**
     * Several codes collapse onto one SensorType (power, footpod, gear selection), so
     * fromSensorType cannot always give back the code it came from; unlisted codes assert and fall
     * back to HEARTRATE.
     */
    @NonNull
    public static SensorType getSensorType(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_POWER:           
        case PIONEER_PM_L:
        case PIONEER_PM_R:      
            return SensorType.BIKE_POWER;
        case PLUS_BIKE_CADENCE:         return SensorType.BIKE_CADENCE;
        case PLUS_BIKE_SPEED:           return SensorType.BIKE_SPEED;
        case PLUS_BIKE_SPEED_CADENCE:   return SensorType.BIKE_SPEED_CADENCE;
        case PLUS_HEART_RATE:           return SensorType.HEARTRATE;
        case PLUS_STRIDE:
        case PLUS_STRYD:                return SensorType.FOOTPOD;
        case PLUS_FITNESS_EQUIPMENT:    return SensorType.FITNESS_EQUIP;
        case PLUS_MUSCLE_OXYGEN:        return SensorType.MUSCLE_OXYGEN;
        case PLUS_SHIFTING:             
        case SHIMANO_DI2: 
            return SensorType.GEAR_SELECTION;
        case PLUS_TYRE_PRESSURE:        return SensorType.TYRE_PRESSURE;
        case PLUS_BIKE_RADAR:           return SensorType.BIKE_RADAR;
        case PLUS_LEV:                  return SensorType.LEV;
        default:
            Log.assert_(cruxSensorType);
            return SensorType.HEARTRATE;
        }
    }

    public static boolean isExpectedCapability(@CruxAntSensorTypeEnum int cruxSensorType, 
                                               @NonNull CapabilityType type) {
        return getExpectedCapabilities(cruxSensorType).contains(type);
    }

    /**
     * Picks the ANT+ code for each shared SensorType, e.g. BIKE_POWER gives PLUS_BIKE_POWER and
     * never a Pioneer code, FOOTPOD gives PLUS_STRIDE and not PLUS_STRYD, and GEAR_SELECTION gives
     * PLUS_SHIFTING and not SHIMANO_DI2.
     */
    @CruxAntSensorTypeEnum
    public static int fromSensorType(@NonNull SensorType sensorType) {
        switch (sensorType) {
        case BIKE_POWER:        return PLUS_BIKE_POWER;
        case BIKE_SPEED:        return PLUS_BIKE_SPEED;
        case BIKE_CADENCE:      return PLUS_BIKE_CADENCE;
        case BIKE_SPEED_CADENCE:return PLUS_BIKE_SPEED_CADENCE;
        case FOOTPOD:           return PLUS_STRIDE;
        case HEARTRATE:         return PLUS_HEART_RATE;
        case MUSCLE_OXYGEN:     return PLUS_MUSCLE_OXYGEN;
        case GEAR_SELECTION:    return PLUS_SHIFTING;
        case FITNESS_EQUIP:     return PLUS_FITNESS_EQUIPMENT;
        case TYRE_PRESSURE:     return PLUS_TYRE_PRESSURE;
        case BIKE_RADAR:        return PLUS_BIKE_RADAR;
        case LEV:               return PLUS_LEV;

        // Sensor types with no ANT code give UNKNOWN quietly; only enum values listed in neither
        // group assert.
        case PEDOMETER:
        case ACCEL:
        case BAROM:
        case GPS:
        case TEMP:
        case ENERGY_ESTIMATOR:
        case ELEMNT:
        case DISPLAY:
        case ANCS:
        case HEADWIND:
        case PPG:
        case DFU:
        case UNKNOWN:
            break;
        default:
            Log.assert_(sensorType);
            break;
        }
        return UNKNOWN;
    }

    /**
     * Never asserts: an unlisted code prints as UNKNOWN_ followed by its number.
     */
    @NonNull
    public static String toString(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_CADENCE:         return "PLUS_BIKE_CADENCE";
        case PLUS_BIKE_POWER:           return "PLUS_BIKE_POWER";
        case PLUS_BIKE_SPEED:           return "PLUS_BIKE_SPEED";
        case PLUS_BIKE_SPEED_CADENCE:   return "PLUS_BIKE_SPEED_CADENCE";
        case PLUS_HEART_RATE:           return "PLUS_HEART_RATE";
        case PLUS_STRIDE:               return "PLUS_STRIDE";
        case PLUS_FITNESS_EQUIPMENT:    return "PLUS_FITNESS_EQUIPMENT";
        case PLUS_MUSCLE_OXYGEN:        return "PLUS_MUSCLE_OXYGEN";
        case PLUS_SHIFTING:             return "PLUS_SHIFTING";
        case PLUS_TYRE_PRESSURE:        return "PLUS_TYRE_PRESSURE";
        case PLUS_BIKE_RADAR:           return "PLUS_BIKE_RADAR";
        case PLUS_LEV:                  return "PLUS_LEV";
        case SHIMANO_DI2:               return "SHIMANO_DI2";
        case PIONEER_PM_L:              return "PIONEER_PM_L";
        case PIONEER_PM_R:              return "PIONEER_PM_R";
        case PLUS_STRYD:                return "PLUS_STRYD";
        case UNKNOWN:                   return "UNKNOWN";
        default:                        return "UNKNOWN_" + cruxSensorType;
        }
    }

    /**
     * Never asserts, unlike getShortName; the two differ for PLUS_STRIDE (STRIDE here, FOOT
     * there), for the Pioneer codes (underscore here, hyphen there) and for unknown codes ('?'
     * forms here, ERR there).
     */
    @NonNull
    public static String toShortString(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_CADENCE:         return "CAD";
        case PLUS_BIKE_POWER:           return "PM";
        case PLUS_BIKE_SPEED:           return "SPD";
        case PLUS_BIKE_SPEED_CADENCE:   return "SPD_CAD";
        case PLUS_HEART_RATE:           return "HRM";
        case PLUS_STRIDE:               return "STRIDE";
        case PLUS_FITNESS_EQUIPMENT:    return "FE";
        case PLUS_MUSCLE_OXYGEN:        return "MOXY";
        case PLUS_SHIFTING:             return "SHIFT";
        case PLUS_TYRE_PRESSURE:        return "TYRE";
        case PLUS_BIKE_RADAR:           return "RADAR";
        case PLUS_LEV:                  return "LEV"; 
        case SHIMANO_DI2:               return "DI2";
        case PIONEER_PM_L:              return "PIONEER_L";
        case PIONEER_PM_R:              return "PIONEER_R";
        case PLUS_STRYD:                return "STRYD";
        case UNKNOWN:                   return "?";
        default:                        return "?" + cruxSensorType;
        }
    }

    /**
     * UNKNOWN and unlisted codes assert and give ERR.
     */
    @NonNull
    public static String getShortName(@CruxAntSensorTypeEnum int cruxSensorType) {
        switch (cruxSensorType) {
        case PLUS_BIKE_POWER:           return "PM";
        case PLUS_BIKE_CADENCE:         return "CAD";
        case PLUS_BIKE_SPEED:           return "SPD";
        case PLUS_BIKE_SPEED_CADENCE:   return "SPD_CAD";
        case PLUS_HEART_RATE:           return "HRM";
        case PLUS_STRIDE:               return "FOOT";
        case PLUS_FITNESS_EQUIPMENT:    return "FE";
        case PLUS_MUSCLE_OXYGEN:        return "MOXY";
        case PLUS_SHIFTING:             return "SHIFT";
        case PLUS_BIKE_RADAR:           return "RADAR";
        case PLUS_LEV:                  return "LEV"; 
        case PLUS_TYRE_PRESSURE:        return "TYRE";
        case SHIMANO_DI2:               return "DI2";
        case PIONEER_PM_L:              return "PIONEER-L";
        case PIONEER_PM_R:              return "PIONEER-R";
        case PLUS_STRYD:                return "STRYD";
        default:
            Log.assert_(cruxSensorType);
            return "ERR";
        }
    }

    /**
     * True for either pedal side and for no other code.
     */
    public static boolean isPioneer(@CruxAntSensorTypeEnum int cruxSensorType) {
        return (cruxSensorType == PIONEER_PM_L) || (cruxSensorType == PIONEER_PM_R);
    }

    /**
     * Must list every constant above, UNKNOWN included, so lint accepts them on annotated
     * parameters.
     */
    @IntDef({PLUS_BIKE_CADENCE, PLUS_BIKE_POWER, PLUS_BIKE_SPEED, PLUS_BIKE_SPEED_CADENCE, PLUS_HEART_RATE, PLUS_STRIDE, 
        PLUS_FITNESS_EQUIPMENT, PLUS_MUSCLE_OXYGEN, PLUS_SHIFTING, PLUS_TYRE_PRESSURE, PLUS_LEV, PLUS_STRYD, SHIMANO_DI2, 
        PIONEER_PM_L, PIONEER_PM_R, PLUS_BIKE_RADAR, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntSensorTypeEnum {}

}
