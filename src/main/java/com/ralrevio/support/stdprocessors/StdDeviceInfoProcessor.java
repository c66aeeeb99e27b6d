/*
 * Caches the latest value of each device-info type reported by a DeviceInfo capability. Every
 * report is passed to the parent and sent as a local DEVICE_INFO broadcast. A report that changes
 * a cached value also schedules one debounced CHANGED broadcast. getDeviceInfo answers lookups,
 * preferring a generic-LEV connection's manufacturer for LEV sensors and otherwise reading the
 * capability, with a fixed manufacturer fallback for some product types. The nested Listener turns
 * both broadcasts back into overridable callbacks.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Utility class for getting device info when using hardware connector.
 */
public class StdDeviceInfoProcessor extends StdProcessor {

    private static final String TAG = "StdDeviceInfoProcessor";

    /**
     * The owner must implement this: it receives every report, and it supplies the product type,
     * sensor type and connections that getDeviceInfo consults.
     */
    public interface Parent extends StdProcessor.Parent {

        void onDeviceInfo(DeviceInfo.Type type, String value);

        ProductType getProductType();

        HardwareConnectorTypes.SensorType getSensorType();

        Collection<SensorConnection> getSensorConnections();

    }

    private final DeviceInfo mCap;

    /**
     * Every access to deviceInfos holds the lock on ML, so the put, the change test and the
     * rescheduling of the delayed broadcast happen as one step relative to other reports.
     */
    private final MustLock ML = new MustLock();

    private static class MustLock {
        /**
         * Holds only the most recent value per type; entries are overwritten and never removed.
         */
        final Map<DeviceInfo.Type, String> deviceInfos = new EnumMap<>(DeviceInfo.Type.class);
    }

    /**
     * Used only to delay and debounce the CHANGED broadcast on the main thread.
     */
    private final Handler mDelayChangedHandler = Handler.main(TAG);

    public StdDeviceInfoProcessor(Parent parent, DeviceInfo cap) {
        super(parent);

        mCap = cap;

        mCap.addListener(new DeviceInfo.Listener() {
            @Override
            public void onDeviceInfo(DeviceInfo.Type type, String value) {
                Log.v(TAG, "<< DeviceInfo onDeviceInfo", type, value);

                boolean changed;

                synchronized (ML) {
                    String oldValue = ML.deviceInfos.put(type, value);
                    // The first value for a type counts as a change. For example, "1.0" followed
                    // by "1.0" is not a change and leaves any pending broadcast alone, while "1.0"
                    // followed by "1.1" is.
                    changed = oldValue == null || !oldValue.equals(value);

                    if (changed) {
                        // Clearing all pending callbacks before posting restarts the 5000 ms
                        // window. A burst of changes therefore produces a single CHANGED
                        // broadcast, 5 seconds after the last change.
                        mDelayChangedHandler.removeCallbacksAndMessages(null);

                        Log.v(TAG, ">> DelayChangedHandler postDelayed in onDeviceInfo");
                        mDelayChangedHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Log.v(TAG, "<< DelayChangedHandler run in onDeviceInfo");
                                Listener.notifyDeviceInfoChanged(getContext(), getSensorId());
                            }
                        }, 5000);
                    }
                }

                // These run outside the lock and for every report, including unchanged values.
                getParent().onDeviceInfo(type, value);
                Listener.notifyDeviceInfo(getContext(), getSensorId(), type, value);
            }
        });
    }

    /**
     * For MANUFACTURER_NAME on LEV sensors, the first generic-LEV connection that exposes a
     * DeviceInfo capability wins and its answer is returned even if null. Otherwise the value
     * comes from this processor's capability.
     */
    public String getDeviceInfo(DeviceInfo.Type type) {
        if (type == DeviceInfo.Type.MANUFACTURER_NAME) {
            Parent parent = getParent();

            if (parent.getSensorType() == HardwareConnectorTypes.SensorType.LEV) { // LEV only for now
                // If no connection matches, or none has a DeviceInfo capability, control falls
                // through to the capability lookup below.
                for (SensorConnection sensorConnection : parent.getSensorConnections()) {
                    if (sensorConnection.getProductType() == ProductType.GENERIC_LEV) {
                        DeviceInfo genericSensorDeviceInfo = (DeviceInfo)
                                sensorConnection.getCurrentCapability(Capability.CapabilityType.DeviceInfo);

                        if (genericSensorDeviceInfo != null) {
                            return genericSensorDeviceInfo.getDeviceInfo(type);
                        }
                    }
                }
            }
        }

        String result = mCap.getDeviceInfo(type);

        if (type == DeviceInfo.Type.MANUFACTURER_NAME) {
            // The fallback applies only when the capability has no manufacturer and the parent's
            // product type reports isWahoo().
            if (result == null) {
                // All Wahoo products seem to use this ManuId but some dont implement device info
                ProductType pt = getParent().getProductType();
                if (pt.isWahoo() == true) {
                    result = CruxFitManufacturer.getKey(32);
                }
            }

        }
        return result;
    }

    /**
     * @return sensor serial number string - may return null if not supported
     */
    public String getSerialNumber() {
        return getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // This processor supplies no workout values, so every definition returns null.
        return null; // not provided
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Subclasses override onDeviceInfo and onDeviceInfoChanged. The extras read here match those
     * written by notifyDeviceInfo and notifyDeviceInfoChanged.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdDeviceInfoProcessor.";

        private static final String CHANGED = PREFIX + "CHANGED";

        private static final String DEVICE_INFO = PREFIX + "DEVICE_INFO";

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case DEVICE_INFO: {
                    // -1 marks a missing sensor id, and an intent lacking any extra is dropped
                    // without calling back.
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    DeviceInfo.Type type = (DeviceInfo.Type) intent.getSerializableExtra("type");
                    String value = intent.getStringExtra("value");
                    if (sensorId == -1 || type == null || value == null)
                        return;
                    onDeviceInfo(sensorId, type, value);
                    break;
                }
                case CHANGED: {
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;
                    onDeviceInfoChanged(sensorId);
                    break;
                }
            }
        }

        protected void onDeviceInfo(int sensorId, DeviceInfo.Type type, String value) {
        }

        protected void onDeviceInfoChanged(int sensorId) {
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(DEVICE_INFO);
            filter.addAction(CHANGED);
        }

        /**
         * Private, so only this processor sends these broadcasts.
         */
        private static void notifyDeviceInfo(Context context, int sensorId, DeviceInfo.Type type, String value) {
            Intent intent = new Intent(DEVICE_INFO);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("type", type);
            intent.putExtra("value", value);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyDeviceInfoChanged(Context context, int sensorId) {
            Intent intent = new Intent(CHANGED);
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, intent);
        }
    }

}
