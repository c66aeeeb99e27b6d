/*
 * Enumerates per-sensor configuration fields, each tied to a fixed integer code that builds
 * storage keys and maps back to its constant. Keys join the code with an rfcomm id or a Bolt
 * sensor id list, and update-time keys append a suffix to the same key.
 */
package com.ralrevio.support.database;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;

import java.util.Arrays;

public enum StdSensorCfgType {

    /**
     * Codes are independent of declaration order, so ordinal or VALUES position must not stand in
     * for a code.
     */
    DISPLAY_NAME(1),
    WHEEL_CIRC_MM(0),
    WHEEL_CIRC_AUTO_CAL(2),
    FRONT_GEAR_CFG(3),
    REAR_GEAR_CFG(4),
    CRANK_LENGTH_M(5),
    SENSOR_LOCATION(6),
    CTF_OFFSET_HZ(7),
    ENABLED_CLM_TYPES(8),
    ODOMETER_M(9),
    CHARGE_COUNT(10),
    CLOUD_DEVICE_ID(11),
    HAS_CLIMB(12),
    HAS_DIRCON(13),
    CTF_SLOPE_NM_HZ(14),
    ;


    public static final StdSensorCfgType[] VALUES = values();

    private static SparseArray<StdSensorCfgType> CODE_LOOKUP = new SparseArray<>();

    static {
        for (StdSensorCfgType register : VALUES) {
            // A duplicated code fails class initialization, so the enum throws on first use.
            if (CODE_LOOKUP.indexOfKey(register.code) >= 0) {
                throw new AssertionError("Non unique code " + register.code);
            } else {
                CODE_LOOKUP.put(register.code, register);
            }
        }
    }

    private final int code;

    StdSensorCfgType(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getKey(int rfcommId){
        return code + "-" + rfcommId;
    }

    @NonNull
    public String getKey(@NonNull CruxBoltSensorId boltSensorId){
        // Example: code 1 with sensor ids 3 and 7 gives '1-[3, 7]'.
        return code + "-" + Arrays.toString(boltSensorId.getSensorIds().toArray());
    }

    @NonNull
    public String getUpdateTimeKey(int rfcommId){
        return getKey(rfcommId)  + "-updateTime";
    }

    @NonNull
    public String getUpdateTimeKey(@NonNull CruxBoltSensorId boltSensorId){
        return getKey(boltSensorId)  + "-updateTime";
    }


    @Nullable
    public static StdSensorCfgType fromCode(int code) {
        // An unknown code gives null.
        return CODE_LOOKUP.get(code);
    }

}
