/*
 * Adapts a Crux sensor's advanced-trainer feature to the KickrAdvanced interface. Each getter
 * reads a float from the sensor by index (0 hub height, 1 wheel base, 2 tilt mode, 3 tilt, 4
 * target tilt, 5 minimum limit, 6 maximum limit, 7 zero tilt offset) and turns VALUE_NONE into
 * null. Each setter stages a value at the same index and then applies the staged values. Sensor
 * events of type 18 come in through onCruxEvent and are routed by subtype to notify methods. Those
 * methods post a Runnable to mCallbackHandler that calls each registered listener, and auto
 * spindown results are also kept in a list guarded by lock.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.product_specific.advanced_trainer.CruxAutoSpindownResultsPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The only state held here is the listener set and the stored spindown results; every
 * configuration value is read from the sensor each time it is asked for.
 */
public class CruxAdvancedTrainerHelper extends CruxHelper implements KickrAdvanced {

    private static final String TAG = "CruxAdvancedTrainerHelper";

    /** Value reported by the sensor when a config value is not available */
    private static final float VALUE_NONE = 1.1754944e-38F;

    /**
     * Static, so one setting covers every instance; it is read only in onDeviceConnected, so
     * changing it affects later connections, not ones already made.
     */
    public static boolean sRequestAutoSpindownResults = false;

    public CruxAdvancedTrainerHelper(CruxSensor cruxSensor,
                                     CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    /**
     * The superclass connect handling runs first, and the KickrAdvanced capability is then
     * registered before the optional spindown results request is sent.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        registerCapability(Capability.CapabilityType.KickrAdvanced);

        if (sRequestAutoSpindownResults) {
            // Request the last auto spindown results
            sendGetAutoSpindownResults();
        }
    }

    /**
     * The set is a CopyOnWriteArraySet, so adding a listener that is already present has no
     * effect, and a listener can be added while a posted callback is iterating.
     */
    @Override // KickrAdvanced
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override // KickrAdvanced
    public List<AutoSpindownResult> getAutoSpindownResults() {
        // The list is copied under the lock, so callers get a snapshot they can change freely, and
        // a result added at the same time cannot disturb the copy.
        synchronized (lock) {
            return new ArrayList<>(lock.autoSpindownResults);
        }
    }

    @Override // KickrAdvanced
    public Integer getHubHeight() {
        float hubHeight = getCruxSensor().advancedTrainer_getValue(0);
        // The cast to int truncates toward zero; for example, a reading of 650.9 is returned as
        // 650.
        return (hubHeight == VALUE_NONE) ? null : (int) hubHeight;
    }

    @Override // KickrAdvanced
    public Double getTargetTilt() {
        float targetTilt = getCruxSensor().advancedTrainer_getValue(4);
        return (targetTilt == VALUE_NONE) ? null : (double) targetTilt;
    }

    @Override // KickrAdvanced
    public Double getTilt() {
        float tilt = getCruxSensor().advancedTrainer_getValue(3);
        return (tilt == VALUE_NONE) ? null : (double) tilt;
    }

    @Override // KickrAdvanced
    public Double getTiltLimitMaximum() {
        float maxLimit = getCruxSensor().advancedTrainer_getValue(6);
        return (maxLimit == VALUE_NONE) ? null : (double) maxLimit;
    }

    @Override // KickrAdvanced
    public Double getTiltLimitMinimum() {
        float minLimit = getCruxSensor().advancedTrainer_getValue(5);
        return (minLimit == VALUE_NONE) ? null : (double) minLimit;
    }

    @Override // KickrAdvanced
    public TiltMode getTiltMode() {
        float tiltMode = getCruxSensor().advancedTrainer_getValue(2);
        // The float code is truncated to int before TiltMode.fromCode maps it;
        // notifyCfgValueChanged also skips TiltMode.UNKNOWN.
        return (tiltMode == VALUE_NONE) ? null : TiltMode.fromCode((int) tiltMode);
    }

    @Override // KickrAdvanced
    public Integer getWheelBase() {
        float wheelBase = getCruxSensor().advancedTrainer_getValue(1);
        return (wheelBase == VALUE_NONE) ? null : (int) wheelBase;
    }

    @Override // KickrAdvanced
    public Float getZeroTiltOffset() {
        float zeroTiltOffset = getCruxSensor().advancedTrainer_getValue(7);
        return (zeroTiltOffset == VALUE_NONE) ? null : zeroTiltOffset;
    }

    /**
     * Every event goes to the superclass first; only type 18 gets the extra advanced-trainer
     * handling here.
     */
    @Override
    public void onCruxEvent(int type, int subType, Object data) {
        super.onCruxEvent(type, subType, data);

        // 18: advanced trainer events
        if (type == 18) {
            onCruxSensorAdvancedTrainerEvent(subType, data);
        }
    }

    @Override // KickrAdvanced
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override // KickrAdvanced
    public boolean sendGetAutoSpindownResults() {
        // Always returns true; the results arrive later as subtype 1 or subtype 2 events.
        getCruxSensor().advancedTrainer_sendGetAutoSpindownResults();
        return true;
    }

    @Override // KickrAdvanced
    public boolean sendGetHubHeight() {
        // Returns false and sends nothing; the current value is read through getHubHeight instead.
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendGetTargetTilt() {
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendGetTilt() {
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendGetTiltLimits() {
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendGetTiltMode() {
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendGetWheelBase() {
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendGetZeroTiltOffset() {
        return false;
    }

    @Override // KickrAdvanced
    public boolean sendSetHubHeight(int hubHeight) {
        // The value is only staged here; advancedTrainer_applyValues then sends what is staged,
        // and its result is returned, so the order of these two calls matters.
        getCruxSensor().advancedTrainer_setValue(0, hubHeight);

        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override // KickrAdvanced
    public boolean sendSetTargetTilt(double targetTilt) {
        getCruxSensor().advancedTrainer_setValue(4, (float) targetTilt);

        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override // KickrAdvanced
    public boolean sendSetWheelBase(int wheelBase) {
        getCruxSensor().advancedTrainer_setValue(1, wheelBase);

        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override // KickrAdvanced
    public boolean sendSetZeroTiltOffset(float zeroTiltOffset) {
        getCruxSensor().advancedTrainer_setValue(7, zeroTiltOffset);

        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override // KickrAdvanced
    public boolean sendGetDiagnosticsData() {
        // Always returns true; when data is ready, a subtype 3 event calls
        // onDiagnosticDataAvailable on each listener.
        getCruxSensor().advancedTrainer_sendGetDiagnosticsData();
        return true;
    }

    @Override // KickrAdvanced
    public Object getDiagnosticsData() {
        // 9: diagnostics status, 0 when data is available
        int status = (int) getCruxSensor().advancedTrainer_getValue(9);
        if (status == 0) {
            // Data is returned only when the observer reports WAHOO_KICKR_ROLLR; any other product
            // is logged as an error and gets null.
            ProductType productType = getObserver().getProductType();
            if (productType == ProductType.WAHOO_KICKR_ROLLR) {
                return getCruxSensor().advanvcedTrainer_getDiagnosticsData();
            } else {
                Log.e(TAG, "getDiagnosticsData, data available but for wrong product");
            }
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL CODE
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private final MustLock lock = new MustLock();

    /**
     * Holds the spindown results; every access goes through synchronized (lock) on this same
     * instance.
     */
    private static class MustLock {
        List<AutoSpindownResult> autoSpindownResults = new ArrayList<>();
    }

    /**
     * Copy-on-write iteration lets posted callbacks loop over listeners while other threads add or
     * remove them.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Overrides a superclass hook; clearing the set stops all later notifications, including any
     * Runnables already posted.
     */
    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * Subtypes other than 0 to 3 are ignored. Data that is not an Integer in cases 0 or 1 would
     * throw ClassCastException.
     */
    private void onCruxSensorAdvancedTrainerEvent(int subType, Object data) {
        switch (subType) {
            case 0: // config value changed
                notifyCfgValueChanged((Integer) data);
                break;
            case 1: // auto spindown result
                Integer index = (Integer) data;
                // The null check must come before notifyAutoSpindownResults, because unboxing a
                // null index into its int parameter would throw.
                if (index == null) {
                    Log.e(TAG, "onCruxSensorAdvancedTrainerEvent ASR with no provided index");
                    break;
                }
                notifyAutoSpindownResults(index);
                break;
            case 2: // no auto spindown results
                notifyNoAutoSpindownResults();
                break;
            case 3: // diagnostics data available
                notifyDiagnosticsDataAvailable();
                break;
        }
    }

    private void notifyCfgValueChanged(final Integer dataType) {
        Log.v(TAG, "notifyCfgValueChanged", dataType);
        // A null type is dropped after logging, which protects the switch in the Runnable from
        // unboxing null.
        if (dataType == null) return;

        if (mListeners.isEmpty()) return;

        // The getters run inside the Runnable, so listeners receive the values held when the
        // handler runs, not those at event time.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    switch (dataType) {
                        case 0:
                            Integer hubHeight = getHubHeight();
                            if (hubHeight != null) {
                                listener.onHubHeight(0, hubHeight);
                            }
                            break;
                        case 4:
                            Double targetTilt = getTargetTilt();
                            if (targetTilt != null) {
                                listener.onTargetTilt(0, targetTilt);
                            }
                            break;
                        case 3:
                            Double tilt = getTilt();
                            if (tilt != null) {
                                listener.onTilt(0, tilt);
                            }
                            break;
                        // A change to either limit reports both. For example, if index 5 changes
                        // while index 6 still reads VALUE_NONE, no onTiltLimits call is made.
                        case 6:
                        case 5:
                            Double tiltLimitMax = getTiltLimitMaximum();
                            Double tiltLimitMin = getTiltLimitMinimum();
                            if ((tiltLimitMax != null) && (tiltLimitMin != null)) {
                                listener.onTiltLimits(0, tiltLimitMax, tiltLimitMin);
                            }
                            break;
                        case 2:
                            TiltMode tiltMode = getTiltMode();
                            if ((tiltMode != null) && (tiltMode != TiltMode.UNKNOWN)) {
                                listener.onTiltMode(0, tiltMode);
                            }
                            break;
                        case 1:
                            Integer wheelBase = getWheelBase();
                            if (wheelBase != null) {
                                listener.onWheelBase(0, wheelBase);
                            }
                            break;
                        case 7:
                            Float zeroTiltOffset = getZeroTiltOffset();
                            if (zeroTiltOffset != null) {
                                listener.onZeroTiltOffset(0, zeroTiltOffset);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * With no listeners the method returns before fetching the result, so that result is neither
     * stored nor reported.
     */
    private void notifyAutoSpindownResults(final int index) {
        Log.v(TAG, "notifyAutoSpindownResults");
        if (mListeners.isEmpty()) return;

        final CruxAutoSpindownResultsPacket autoSpindownResultsPacket = getCruxSensor().advancedTrainer_getAutoSpindownResult(index);
        // A null packet from the sensor ends the method without storing anything or notifying
        // anyone.
        if (autoSpindownResultsPacket == null) return;

        synchronized (lock) {
            // Results are appended in arrival order and never removed here, so the list grows with
            // each result received.
            lock.autoSpindownResults.add(autoSpindownResultsPacket);
        }

        // The same packet instance is passed to every listener.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onAutoSpindownResult(0, autoSpindownResultsPacket);
                }
            }
        });
    }

    private void notifyNoAutoSpindownResults() {
        Log.v(TAG, "notifyNoAutoSpindownResults");
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // A null result tells listeners that no auto spindown results exist, unlike
                    // subtype 1, which always carries a packet.
                    listener.onAutoSpindownResult(0, null);
                }
            }
        });
    }

    private void notifyDiagnosticsDataAvailable() {
        Log.v(TAG, "notifyDiagnosticsDataAvailable");
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDiagnosticDataAvailable();
                }
            }
        });
    }

    /**
     * Sets the shared static flag that onDeviceConnected reads on each later connection.
     */
    public static void setRequestAutoSpindownResults(boolean value) {
        sRequestAutoSpindownResults = value;
    }

    @Override
    public void processPacket(Packet packet) {
    }
}
