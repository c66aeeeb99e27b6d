/*
 * Answers configuration and calibration-status requests from a simulated state instead of from
 * packets. Feature flags, the brake strength factor and the external ANT device id live in one
 * MustLock guarded by synchronized (ML). The supported calibrations are copied once at
 * construction. Setters check the connection, store the value and post an answer to the KickrCfg
 * listeners through the private post. The brake strength factor is the one value tied to
 * calibration status: onBrakeStrengthFactor clears the brake strength spindown requirement and
 * posts a new status to the CalibrationStatus listeners when that requirement goes away. Listeners
 * are kept in two separate sets, one for each capability.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.KickrDeviceInfo;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simulates the configuration of a KICKR trainer (KickrCfg) and the calibration status it reports
 * (CalibrationStatus): it keeps the feature settings (starting from the ones it is given), the
 * external ANT device id and the brake strength factor the app sets, and reports the calibrations
 * it is given as supported; it requires the brake strength spindown for as long as no brake
 * strength factor has been set on it (the factor is then its default, 1). It takes no factory
 * device info and no reboot. Its answers arrive on the main thread, as the trainer's would.
 */
class SIMKickrCfgHelper extends CharacteristicHelper implements CalibrationStatus, KickrCfg {

    private static final String TAG = "SIMKickrCfgHelper";

    /**
     * Copy-on-write sets let posted answers iterate the listeners on the callback thread while
     * others are added or removed, and they ignore a listener that is added twice.
     */
    private final CopyOnWriteArraySet<CalibrationStatus.Listener> mCalibrationStatusListeners = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<KickrCfg.Listener> mKickrCfgListeners = new CopyOnWriteArraySet<>();

    /**
     * An EnumSet copy, so a later change to the caller's set does not affect what the trainer
     * reports.
     */
    private final Set<CalibrationType> mSupported;

    /**
     * Every field is read and written only inside synchronized (ML). brakeStrengthFactor is null
     * until the app sets one.
     */
    private static class MustLock {
        /**
         * Filled by the constructor with one entry per feature, so the feature getters find a
         * value for every feature the constructor iterated.
         */
        final Map<KickrFeature, Boolean> features = new EnumMap<>(KickrFeature.class);
        /**
         * Null means no factor has been set yet; this both marks the brake strength spindown as
         * required and makes getBrakeStrengthFactor answer 1.0.
         */
        Double brakeStrengthFactor;
        Integer externalAntDeviceId;
    }

    private final MustLock ML = new MustLock();

    SIMKickrCfgHelper(CharacteristicHelper.Observer observer, Set<CalibrationType> supported,
                      Set<KickrFeature> enabledFeatures) {
        super(observer);
        // EnumSet.copyOf needs an EnumSet or a non-empty collection; otherwise it throws
        // IllegalArgumentException.
        mSupported = EnumSet.copyOf(supported);
        for (KickrFeature feature : KickrFeature.VALUES) {
            // A feature is enabled only if it is in enabledFeatures; every other feature starts
            // disabled.
            ML.features.put(feature, enabledFeatures.contains(feature));
        }
    }

    /**
     * The app set the trainer's brake strength factor (through its control point or here).
     */
    void onBrakeStrengthFactor(double factor) {
        // The requirement is read before the factor is stored, because storing any factor clears
        // it. Example: with the spindown supported and no factor yet, the first call sees true and
        // posts a status of not required; later calls see false and post nothing.
        final boolean wasRequired = isRequired(CalibrationType.BRAKE_STRENGTH_SPINDOWN, false);
        synchronized (ML) {
            ML.brakeStrengthFactor = factor;
        }
        if (wasRequired) {
            // The status is posted outside the lock; notifyCalibrationStatus reads the requirement
            // again, now false.
            notifyCalibrationStatus();
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.CalibrationStatus);
        registerCapability(Capability.CapabilityType.KickrCfg);
    }

    //
    // CalibrationStatus
    //

    @Override
    public Boolean isRequired(CalibrationType type) {
        // The boxed overload always gives a definite answer and never null, because the
        // requirement is always known here.
        return isRequired(type, false);
    }

    @Override
    public boolean isRequired(CalibrationType type, boolean defaultValue) {
        synchronized (ML) {
            // defaultValue is not used. Only the brake strength spindown can be required, only
            // when it is supported, and only until a factor has been set.
            return type == CalibrationType.BRAKE_STRENGTH_SPINDOWN && mSupported.contains(type)
                    && ML.brakeStrengthFactor == null;
        }
    }

    @Override
    public Boolean isSupported(CalibrationType type) {
        return mSupported.contains(type);
    }

    @Override
    public boolean isSupported(CalibrationType type, boolean defaultValue) {
        return mSupported.contains(type);
    }

    @Override
    public boolean sendGetCalibrationStatus() {
        return notifyCalibrationStatus();
    }

    private boolean notifyCalibrationStatus() {
        // The status is built when the call is made, stamped with the uptime, and not when the
        // listeners run.
        final CalibrationStatus.Data data = new StatusData(TimePeriod.upTimeMs(),
                isRequired(CalibrationType.BRAKE_STRENGTH_SPINDOWN, false));
        Log.v(TAG, "SIMULATING", data);
        // Returns false and posts nothing when the trainer is not connected.
        return post(new Runnable() {
            @Override
            public void run() {
                for (CalibrationStatus.Listener listener : mCalibrationStatusListeners) {
                    listener.onCalibrationStatus(data);
                }
            }
        });
    }

    //
    // KickrCfg
    //

    @Override
    public Double getBrakeStrengthFactor() {
        synchronized (ML) {
            // Falls back to the default of 1.0 until the app sets a factor.
            return (ML.brakeStrengthFactor != null) ? ML.brakeStrengthFactor : 1.0;
        }
    }

    /**
     * The factor is read with getBrakeStrengthFactor (no listener callback carries it).
     */
    @Override
    public boolean sendGetBrakeStrengthFactor() {
        // Nothing is posted; the return value only reports whether the trainer is connected.
        return isConnected();
    }

    @Override
    public boolean sendSetBrakeStrengthFactor(double factor) {
        // Unlike the advanced helper's setters, nothing is stored while the trainer is
        // disconnected.
        if (!isConnected()) {
            return false;
        }
        // Goes through onBrakeStrengthFactor so that setting the factor here updates the
        // calibration status just as setting it elsewhere would.
        onBrakeStrengthFactor(factor);
        return true;
    }

    /**
     * The trainer takes no factory device info.
     */
    @Override
    public void sendGetDeviceInfo() {
        // The request returns nothing, so a disconnected trainer drops it silently. When
        // connected, every listener receives a failed answer with no info.
        post(new Runnable() {
            @Override
            public void run() {
                for (KickrCfg.Listener listener : mKickrCfgListeners) {
                    listener.onGetDeviceInfoResponse(false, null);
                }
            }
        });
    }

    @Override
    public KickrDeviceInfo getDeviceInfo() {
        return null;
    }

    @Override
    public boolean sendAssignDeviceInfo(long customSerialNumber, long hardwareVersion) {
        return false;
    }

    @Override
    public boolean sendRebootRequest() {
        return false;
    }

    @Override
    public Boolean isKickrFeatureEnabled(KickrFeature kickrFeature) {
        synchronized (ML) {
            return ML.features.get(kickrFeature);
        }
    }

    @Override
    public boolean sendGetKickrFeatureEnabled(final KickrFeature kickrFeature) {
        // Read before posting, so the answer carries the flag as it was when the request was made.
        final boolean enabled = isKickrFeatureEnabled(kickrFeature);
        return post(new Runnable() {
            @Override
            public void run() {
                for (KickrCfg.Listener listener : mKickrCfgListeners) {
                    listener.onGetKickrFeatureRsp(true, kickrFeature, enabled);
                }
            }
        });
    }

    @Override
    public boolean sendSetKickrFeatureEnabled(final KickrFeature kickrFeature, final boolean enabled) {
        if (!isConnected()) {
            return false;
        }
        synchronized (ML) {
            // The new flag is stored before the answer is posted, so a getter called right after
            // this method returns already sees it.
            ML.features.put(kickrFeature, enabled);
        }
        return post(new Runnable() {
            @Override
            public void run() {
                for (KickrCfg.Listener listener : mKickrCfgListeners) {
                    listener.onSetKickrFeatureRsp(true, kickrFeature, enabled);
                }
            }
        });
    }

    @Override
    public Integer getExternalAntDeviceId() {
        synchronized (ML) {
            return ML.externalAntDeviceId;
        }
    }

    @Override
    public boolean sendGetExternalAntDeviceId() {
        // Null until the app sets an id; that null is passed to the listeners as it stands.
        final Integer externalAntDeviceId = getExternalAntDeviceId();
        return post(new Runnable() {
            @Override
            public void run() {
                for (KickrCfg.Listener listener : mKickrCfgListeners) {
                    listener.onGetExternalAntDeviceIdRsp(true, externalAntDeviceId);
                }
            }
        });
    }

    @Override
    public boolean sendSetExternalAntDeviceId(final int externalAntDeviceId) {
        if (!isConnected()) {
            return false;
        }
        synchronized (ML) {
            // Stored under the lock; the id in the answer below is the method argument, so it
            // matches what was just stored.
            ML.externalAntDeviceId = externalAntDeviceId;
        }
        return post(new Runnable() {
            @Override
            public void run() {
                for (KickrCfg.Listener listener : mKickrCfgListeners) {
                    listener.onSetExternalAntDeviceIdRsp(true, externalAntDeviceId);
                }
            }
        });
    }

    //
    // CharacteristicHelper
    //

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

    /**
     * The configuration comes from the simulation, not from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        // Clears both listener sets, the calibration-status set and the configuration set.
        mCalibrationStatusListeners.clear();
        mKickrCfgListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * @return false when the trainer is not connected and nothing is sent
     */
    private boolean post(Runnable answer) {
        if (!isConnected()) {
            return false;
        }
        // mCallbackHandler runs the answer later, on its own thread; the caller gets true only
        // because the answer was queued.
        mCallbackHandler.post(answer);
        return true;
    }

    private static class StatusData extends CapabilityData implements CalibrationStatus.Data {

        /**
         * Captured when the status was built, so a factor set later does not change a status
         * already sent.
         */
        private final boolean brakeStrengthRequired;

        StatusData(long timeMs, boolean brakeStrengthRequired) {
            super(timeMs);
            this.brakeStrengthRequired = brakeStrengthRequired;
        }

        @Override
        public boolean isRequired(CalibrationType type) {
            // Any other calibration type is always reported as not required.
            return type == CalibrationType.BRAKE_STRENGTH_SPINDOWN && brakeStrengthRequired;
        }

        @Override
        public String toString() {
            return "CalibrationStatus.Data [brakeStrengthRequired=" + brakeStrengthRequired + "]";
        }
    }
}
