/*
 * Exposes KICKR calibration status and trainer configuration from a crux sensor's kickrConfig
 * value table. Each reader maps an enum value or field to a numbered key and decodes the float
 * stored there: 0 to 6 for calibration supported, 7 to 13 for calibration required, 14 to 19 for
 * feature flags, 20 for the external ANT device id and 21 for the brake strength factor. Writers
 * set a key and return the result of kickrConfig_applyValues. Flags use 1 for true and 2 for
 * false, and -1 marks an unset number; readers turn these unset or unknown values into null.
 * Requests the sensor cannot serve return false or null, and both capabilities are registered on
 * connect.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.KickrDeviceInfo;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxKickrConfigHelper extends CruxHelper implements CalibrationStatus, KickrCfg {

    private static final String TAG = "CruxKickrConfigHelper";

    /**
     * Each capability has its own listener set; clearListeners empties both.
     */
    private final CopyOnWriteArraySet<CalibrationStatus.Listener> mCalibrationStatusListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<KickrCfg.Listener> mKickrCfgListeners = new CopyOnWriteArraySet<>();


    public CruxKickrConfigHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mCalibrationStatusListeners.clear();
        mKickrCfgListeners.clear();
    }

    @Override
    public void addListener(CalibrationStatus.Listener listener) {
        mCalibrationStatusListeners.add(listener);
    }

    @Override
    public void removeListener(CalibrationStatus.Listener listener) {
        mCalibrationStatusListeners.remove(listener);
    }

    @Override
    public void addListener(KickrCfg.Listener listener) {
        mKickrCfgListeners.add(listener);
    }

    @Override
    public void removeListener(KickrCfg.Listener listener) {
        mKickrCfgListeners.remove(listener);
    }

    @Override
    public Double getBrakeStrengthFactor() {
        // Value 21 is the brake strength factor
        float value = getCruxSensor().kickrConfig_getValue(21);
        // Compares the float exactly against -1.0f; any other value, such as 1.25f, is widened and
        // returned as 1.25.
        if (value == -1.0f) {
            return null;
        } else {
            return (double) value;
        }
    }

    @Override
    public Integer getExternalAntDeviceId() {
        // Value 20 is the external ANT device id
        int value = (int) getCruxSensor().kickrConfig_getValue(20);
        // The float is truncated to int before the -1 check, so any stored value that truncates to
        // -1 reads as unset.
        if (value == -1) {
            return null;
        } else {
            return value;
        }
    }

    @Override
    public Boolean isKickrFeatureEnabled(KickrCfg.KickrFeature cfg) {
        CruxSensor cruxSensor = getCruxSensor();

        final Integer key;
        // The same feature-to-key table, 14 to 19, appears in sendSetKickrFeatureEnabled; the two
        // must change together to stay consistent.
        switch (cfg) {
            case CONSUME_ANT_CADENCE:
                key = 14;
                break;
            case REGULATE_POWER_FROM_ANT:
                key = 15;
                break;
            case ERG_MODE_SPEED_SIMULATION:
                key = 16;
                break;
            case SIMULATE_SPEED_FROM_DOWNHILL:
                key = 17;
                break;
            case POWER_FROM_STRAIN_GAUGE:
                key = 18;
                break;
            case ERG_MODE_POWER_SMOOTHING:
                key = 19;
                break;
            default:
                key = null;
                break;
        }

        // An enum value with no key yields null, just as an unset flag does.
        if (key == null) return null;

        int value = (int) cruxSensor.kickrConfig_getValue(key);

        // Decodes the tri-state flag: 1 is true, 2 is false, and anything else, such as 0 or -1,
        // returns null.
        switch (value) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                return null;
        }
    }

    @Override
    public Boolean isRequired(CalibrationStatus.CalibrationType type) {
        CruxSensor cruxSensor = getCruxSensor();

        final Integer key;
        // Required flags sit at keys 7 to 13, seven above the matching supported key; for example,
        // MANUAL_ZERO is key 3 for supported and key 10 for required.
        switch (type) {
            case WHEEL_CIRCUMFERENCE:
                key = 7;
                break;
            case SYSTEM_DRAG_SPINDOWN:
                key = 8;
                break;
            case BRAKE_STRENGTH_SPINDOWN:
                key = 9;
                break;
            case MANUAL_ZERO:
                key = 10;
                break;
            case FACTORY_CALIBRATION:
                key = 11;
                break;
            case SLOPE:
                key = 12;
                break;
            case TEMPERATURE_SLOPE:
                key = 13;
                break;
            default:
                key = null;
                break;
        }

        if (key == null) return null;

        int value = (int) cruxSensor.kickrConfig_getValue(key);

        switch (value) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                return null;
        }
    }

    @Override
    public boolean isRequired(CalibrationStatus.CalibrationType type, boolean defaultValue) {
        // Falls back to defaultValue whenever isRequired cannot decode a flag; a stored 0 with
        // defaultValue true returns true.
        Boolean value = isRequired(type);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    @Override
    public Boolean isSupported(CalibrationStatus.CalibrationType type) {
        CruxSensor cruxSensor = getCruxSensor();

        final Integer key;
        // Supported flags use keys 0 to 6, in the same enum order as the required flags.
        switch (type) {
            case WHEEL_CIRCUMFERENCE:
                key = 0;
                break;
            case SYSTEM_DRAG_SPINDOWN:
                key = 1;
                break;
            case BRAKE_STRENGTH_SPINDOWN:
                key = 2;
                break;
            case MANUAL_ZERO:
                key = 3;
                break;
            case FACTORY_CALIBRATION:
                key = 4;
                break;
            case SLOPE:
                key = 5;
                break;
            case TEMPERATURE_SLOPE:
                key = 6;
                break;
            default:
                key = null;
                break;
        }

        if (key == null) return null;

        int value = (int) cruxSensor.kickrConfig_getValue(key);

        switch (value) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                return null;
        }
    }

    @Override
    public boolean isSupported(CalibrationStatus.CalibrationType type, boolean defaultValue) {
        // Same fallback as the isRequired overload: a null from isSupported returns defaultValue.
        Boolean value = isSupported(type);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    @Override
    public boolean sendGetBrakeStrengthFactor() {
        // Only issues the request and returns true; the factor is read later through
        // getBrakeStrengthFactor rather than returned here.
        getCruxSensor().kickrConfig_sendGetBrakeStrengthFactor();
        return true;
    }

    @Override
    public boolean sendGetCalibrationStatus() {
        // Returns true as soon as the request call returns; it does not wait for a reply.
        getCruxSensor().kickrConfig_sendGetCalibrationStatus();
        return true;
    }

    @Override
    public boolean sendGetExternalAntDeviceId() {
        // Event notification not supported
        return false;
    }

    @Override
    public boolean sendGetKickrFeatureEnabled(KickrCfg.KickrFeature cfg) {
        // Event notification not supported
        return false;
    }

    @Override
    public boolean sendSetBrakeStrengthFactor(double brakeCalibrationFactor) {
        CruxSensor cruxSensor = getCruxSensor();
        // The double is narrowed to float before storing, so precision beyond float is lost; the
        // caller gets the apply result.
        cruxSensor.kickrConfig_setValue(21, (float) brakeCalibrationFactor);
        return cruxSensor.kickrConfig_applyValues();
    }

    @Override
    public boolean sendSetExternalAntDeviceId(int deviceId) {
        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.kickrConfig_setValue(20, deviceId);
        // The caller gets the apply result; the stored id reads back through
        // getExternalAntDeviceId.
        return cruxSensor.kickrConfig_applyValues();
    }

    @Override
    public boolean sendSetKickrFeatureEnabled(KickrCfg.KickrFeature cfg, boolean enabled) {
        CruxSensor cruxSensor = getCruxSensor();

        final Integer key;
        switch (cfg) {
            case CONSUME_ANT_CADENCE:
                key = 14;
                break;
            case REGULATE_POWER_FROM_ANT:
                key = 15;
                break;
            case ERG_MODE_SPEED_SIMULATION:
                key = 16;
                break;
            case SIMULATE_SPEED_FROM_DOWNHILL:
                key = 17;
                break;
            case POWER_FROM_STRAIN_GAUGE:
                key = 18;
                break;
            case ERG_MODE_POWER_SMOOTHING:
                key = 19;
                break;
            default:
                key = null;
                break;
        }

        // An unmapped feature writes nothing and reports false.
        if (key == null) return false;

        // Writes 1.0f for enabled and 2.0f for disabled, the encoding isKickrFeatureEnabled
        // decodes back to true and false.
        cruxSensor.kickrConfig_setValue(key, enabled ? 1.0f : 2.0f);
        return cruxSensor.kickrConfig_applyValues();
    }

    @Override
    public boolean sendAssignDeviceInfo(long factoryId, long expiryId) {
        // Not suppored
        return false;
    }

    @Override
    public KickrDeviceInfo getDeviceInfo() {
        // Not suppored
        return null;
    }

    @Override
    public void sendGetDeviceInfo() {
        // Not suppored
    }

    @Override
    public boolean sendRebootRequest() {
        // Not suppported
        return false;
    }

    @Override
    protected void onDeviceConnected() {
        // Both implemented capabilities are registered after the superclass connection handling.
        super.onDeviceConnected();
        Log.e(TAG, "onDeviceConnected: CalibrationStatus, KickrCfg");
        registerCapability(Capability.CapabilityType.CalibrationStatus);
        registerCapability(Capability.CapabilityType.KickrCfg);
    }

}
