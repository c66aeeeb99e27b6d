package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The right pedal of the simulated power pedals, as the left pedal (SIMDeviceCruxPwrBtle) reports
 * it over BoltSensor: the one remote sensor the left pedal holds (remote-only id
 * RIGHT_PEDAL_ID), paired to it as the pair comes until the app forgets it, connected to it while
 * the left pedal is connected, at the left pedal's RSSI; its versions, serial number and battery
 * are not reported. The left pedal searches for no other sensors and broadcasts nothing, and has
 * no sensor manager status to give: those requests are refused.
 */
class SIMRightPedalHelper extends CharacteristicHelper implements BoltSensor {

    private static final String TAG = "SIMRightPedalHelper";

    static final int RIGHT_PEDAL_ID = 1;

    private final CruxBoltSensorId mRightPedalId = new CruxBoltSensorId(RIGHT_PEDAL_ID);

    private final int mRssi;

    private final CopyOnWriteArraySet<BoltSensor.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Read and written only inside synchronized (ML).
     */
    private static class MustLock {
        boolean paired = true;
    }

    private final MustLock ML = new MustLock();

    SIMRightPedalHelper(CharacteristicHelper.Observer observer, int rssi) {
        super(observer);
        mRssi = rssi;
    }

    /**
     * As BSensorHelper does, the left pedal's remote sensors are offered only with the licensed
     * feature 16 (DEVICE_ELEMNT).
     */
    @Override
    protected void onDeviceConnected() {
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltSensor);
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    @Override
    public void addListener(BoltSensor.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(BoltSensor.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendGetSensorManagerStatus() {
        return false;
    }

    @Override
    public boolean sendStartDiscovery() {
        return false;
    }

    @Override
    public boolean sendStopDiscovery() {
        return false;
    }

    @Override
    public boolean sendBroadcastRequest(BBroadcastType type, boolean enable) {
        return false;
    }

    @Override
    public boolean sendForgetSensor(CruxBoltSensorId sensorId) {
        return sendPair(sensorId, false);
    }

    @Override
    public boolean sendPairSensor(CruxBoltSensorId sensorId) {
        return sendPair(sensorId, true);
    }

    private boolean sendPair(final CruxBoltSensorId sensorId, final boolean pair) {
        if (!isConnected()) {
            return false;
        }
        final boolean found = mRightPedalId.equals(sensorId);
        if (found) {
            synchronized (ML) {
                ML.paired = pair;
            }
        }
        Log.i(TAG, "sendPair", sensorId, pair, found);
        final CruxBoltSensorStatus status = getSensorStatus(mRightPedalId);
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltSensor.Listener listener : mListeners) {
                    if (pair) {
                        listener.onPairSensorRsp(sensorId, found ? BPairResult.OK : BPairResult.NOT_FOUND);
                    } else {
                        listener.onForgetSensorRsp(sensorId, found ? BPairResult.OK : BPairResult.NOT_FOUND);
                    }
                    if (found) {
                        listener.onSensorStatus(status);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean sendGetAllSensorStatus() {
        if (!isConnected()) {
            return false;
        }
        final CruxBoltSensorStatus status = getSensorStatus(mRightPedalId);
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltSensor.Listener listener : mListeners) {
                    listener.onSensorStatus(status);
                }
            }
        });
        return true;
    }

    @Override
    public Map<CruxBoltSensorId, CruxBoltSensorStatus> getSensors() {
        final Map<CruxBoltSensorId, CruxBoltSensorStatus> sensors = new HashMap<>();
        sensors.put(mRightPedalId, getSensorStatus(mRightPedalId));
        return sensors;
    }

    @Override
    public CruxBoltSensorStatus getSensorStatus(CruxBoltSensorId sensorId) {
        if (!mRightPedalId.equals(sensorId)) {
            return null;
        }
        final boolean paired;
        synchronized (ML) {
            paired = ML.paired;
        }
        return new RightPedalStatus(mRightPedalId, paired, isConnected()
                ? HardwareConnectorEnums.SensorConnectionState.CONNECTED
                : HardwareConnectorEnums.SensorConnectionState.DISCONNECTED, mRssi);
    }

    @Override
    public BSensorManagerStatus getSensorManagerStatus() {
        return null;
    }

    /**
     * The right pedal is simulated, not read from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * The right pedal's status as the left pedal gives it, held here rather than in a native
     * object.
     */
    private static class RightPedalStatus extends CruxBoltSensorStatus {
        private final CruxBoltSensorId mSensorId;
        private final boolean mPaired;
        private final HardwareConnectorEnums.SensorConnectionState mConnectionState;
        private final int mRssi;

        RightPedalStatus(CruxBoltSensorId sensorId, boolean paired,
                         HardwareConnectorEnums.SensorConnectionState connectionState, int rssi) {
            mSensorId = sensorId;
            mPaired = paired;
            mConnectionState = connectionState;
            mRssi = rssi;
        }

        @Override
        public CruxBoltSensorId getSensorId() {
            return mSensorId;
        }

        @Override
        public ProductType getProductType() {
            return ProductType.WAHOO_POWER_PEDALS_RIGHT;
        }

        @Override
        public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
            return mConnectionState;
        }

        @Override
        public boolean isPaired() {
            return mPaired;
        }

        @Override
        public boolean isAvailable() {
            return mConnectionState.isConnected();
        }

        @Override
        public int getRssi() {
            return mRssi;
        }

        @Override
        public int getBatteryPercent() {
            return -1;
        }
    }
}
