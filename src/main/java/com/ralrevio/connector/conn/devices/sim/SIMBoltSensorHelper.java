/*
 * Simulates a trainer's list of remote sensors and their pairing. The paired flag of each remote
 * sensor id and one discovering flag live under the ML lock, and status() rebuilds every sensor's
 * status from them on demand. Commands change that state first, post their response, and then post
 * a fresh status for every sensor. getSensors and getSensorStatus give the same view
 * synchronously: the paired sensors always, and the unpaired ones only while discovering. No
 * status object is kept, since each call builds a new one.
 */
package com.ralrevio.connector.conn.devices.sim;

import androidx.annotation.NonNull;

import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWftnpStatus;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulates the sensor manager of a trainer that connects other sensors itself (BoltSensor): the
 * remote sensors it is given, each paired to the trainer or not. The trainer connects the paired
 * ones; the unpaired ones it finds only while the app has it discover, and the app pairs and
 * forgets them. Each status it reports lists what the trainer knows of the remote sensor, with the
 * network status of a connected network bridge (its host name and IPv4 address those of this
 * machine's loopback, its MAC address the one it is given); its answers arrive on the main
 * thread, as the trainer's would. The app is offered them only with the
 * connector's licensed feature 16, as with BSensorHelper.
 */
class SIMBoltSensorHelper extends SIMListenerHelper<BoltSensor.Listener> implements BoltSensor {

    private static final String TAG = "SIMBoltSensorHelper";

    /**
     * The signal strength of a remote sensor, as a simulated device reports its own (SIMDevice).
     */
    private static final int REMOTE_RSSI_DBM = -55;

    /**
     * A remote sensor as the trainer knows it.
     */
    static class Remote {
        /**
         * This id keys the pairing map. Two remotes sharing an id share one paired flag, and the
         * later one's pairedAtStart wins at construction.
         */
        final int remoteSensorId;
        final ProductType productType;
        final String hardwareVersion;
        final String firmwareVersion;
        final String serialNumber;
        /**
         * Held as given. Status hands out copies of both id lists, so a caller changing a returned
         * list leaves the remote unchanged.
         */
        final List<BANTSensorId> antIds;
        final List<BBTLESensorId> btleIds;
        /**
         * Only seeds ML.paired; later pairing changes are made there and never here.
         */
        final boolean pairedAtStart;
        /**
         * The MAC address value of a network bridge's port, 0 for a sensor with no network.
         */
        final int macAddress;

        Remote(int remoteSensorId, ProductType productType, String hardwareVersion, String firmwareVersion,
               String serialNumber, List<BANTSensorId> antIds, List<BBTLESensorId> btleIds, boolean pairedAtStart) {
            this(remoteSensorId, productType, hardwareVersion, firmwareVersion, serialNumber, antIds, btleIds,
                    pairedAtStart, 0);
        }

        Remote(int remoteSensorId, ProductType productType, String hardwareVersion, String firmwareVersion,
               String serialNumber, List<BANTSensorId> antIds, List<BBTLESensorId> btleIds, boolean pairedAtStart,
               int macAddress) {
            this.remoteSensorId = remoteSensorId;
            this.productType = productType;
            this.hardwareVersion = hardwareVersion;
            this.firmwareVersion = firmwareVersion;
            this.serialNumber = serialNumber;
            this.antIds = antIds;
            this.btleIds = btleIds;
            this.pairedAtStart = pairedAtStart;
            this.macAddress = macAddress;
        }
    }

    /**
     * The order of this list is the order in which sendGetAllSensorStatus posts the statuses.
     */
    private final List<Remote> mRemotes;

    /**
     * Both fields are read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * The keys are exactly the remote ids from the constructor. sendPair updates only keys
         * already present, so status() always finds an entry and its unboxing cannot meet null.
         */
        final Map<Integer, Boolean> paired = new HashMap<>();
        /**
         * One flag stands for both ANT and BTLE discovery.
         */
        boolean discovering = false;
    }

    private final MustLock ML = new MustLock();

    SIMBoltSensorHelper(CharacteristicHelper.Observer observer, List<Remote> remotes) {
        super(observer);
        mRemotes = remotes;
        for (Remote remote : remotes) {
            ML.paired.put(remote.remoteSensorId, remote.pairedAtStart);
        }
    }

    /**
     * As the app's BSensorHelper does, the remote sensors are offered only with the connector's
     * licensed feature 16; without it the trainer keeps them to itself.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltSensor);
            // Pushes the status of every remote right after registering, so listeners start with
            // the full list.
            sendGetAllSensorStatus();
        }
    }

    @Override
    public boolean sendGetSensorManagerStatus() {
        final BSensorManagerStatus status = getSensorManagerStatus();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onSensorManagerStatus(status);
            }
        });
    }

    @Override
    public boolean sendStartDiscovery() {
        synchronized (ML) {
            // The flag is set before the status pass, so that pass reports the unpaired sensors as
            // available.
            ML.discovering = true;
        }
        // Both networks always report SUCCESS.
        final Map<NetworkType, DiscoveryResult.DiscoveryResultCode> codes = new EnumMap<>(NetworkType.class);
        codes.put(NetworkType.ANT, DiscoveryResult.DiscoveryResultCode.SUCCESS);
        codes.put(NetworkType.BTLE, DiscoveryResult.DiscoveryResultCode.SUCCESS);
        final DiscoveryResult result = new DiscoveryResult(codes);
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onStartDiscoveryRsp(result);
            }
        }) && sendGetAllSensorStatus();
    }

    /**
     * The unpaired sensors the discovery found are dropped.
     */
    @Override
    public boolean sendStopDiscovery() {
        synchronized (ML) {
            // The flag is cleared before the status pass, so the unpaired sensors come out of it
            // as removed.
            ML.discovering = false;
        }
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onStopDiscoveryRsp();
            }
        }) && sendGetAllSensorStatus();
    }

    @Override
    public boolean sendForgetSensor(@NonNull CruxBoltSensorId sensorId) {
        return sendPair(sensorId, false);
    }

    @Override
    public boolean sendPairSensor(@NonNull CruxBoltSensorId sensorId) {
        return sendPair(sensorId, true);
    }

    /**
     * Only the trainer's own remote sensors (a one-id sensor id) can be paired or forgotten; one
     * it does not know is NOT_FOUND.
     */
    private boolean sendPair(final CruxBoltSensorId sensorId, final boolean pair) {
        // A sensor id that is not a remote-only id yields null; false is then returned and no
        // response is posted.
        final Integer remoteSensorId = sensorId.getRemoteOnlySensorId();
        if (remoteSensorId == null) {
            return false;
        }
        final BPairResult result;
        synchronized (ML) {
            // An unknown id leaves the state untouched, but NOT_FOUND is still posted and the
            // statuses are still refreshed.
            if (ML.paired.containsKey(remoteSensorId)) {
                // Pairing a sensor that is already paired, or forgetting one that is unpaired,
                // still answers OK.
                ML.paired.put(remoteSensorId, pair);
                result = BPairResult.OK;
            } else {
                result = BPairResult.NOT_FOUND;
            }
        }
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                if (pair) {
                    listener.onPairSensorRsp(sensorId, result);
                } else {
                    listener.onForgetSensorRsp(sensorId, result);
                }
            }
        }) && sendGetAllSensorStatus();
    }

    @Override
    public boolean sendBroadcastRequest(@NonNull final BBroadcastType type, final boolean enable) {
        // No broadcast state is kept: every request is answered SUCCESS, echoing the type and the
        // enable flag.
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onBroadcastRequestRsp(type, enable, BBroadcastResult.SUCCESS);
            }
        });
    }

    /**
     * Reports the paired sensors, and the unpaired ones while discovering; the others as removed.
     */
    @Override
    public boolean sendGetAllSensorStatus() {
        if (!isConnected()) {
            return false;
        }
        // Posts one event per remote. The post results are ignored, so the method returns true
        // whenever the trainer is connected.
        for (Remote remote : mRemotes) {
            final CruxBoltSensorStatus status = status(remote);
            // A sensor is known if it is paired or is available through discovery. An unpaired
            // sensor while not discovering is reported as removed.
            final boolean known = status.isPaired() || status.isAvailable();
            post(new Event<Listener>() {
                @Override
                public void to(Listener listener) {
                    if (known) {
                        listener.onSensorStatus(status);
                    } else {
                        listener.onSensorStatusRemoved(status);
                    }
                }
            });
        }
        return true;
    }

    @NonNull
    @Override
    public Map<CruxBoltSensorId, CruxBoltSensorStatus> getSensors() {
        // A new map is built on each call, so a caller may change it freely.
        final Map<CruxBoltSensorId, CruxBoltSensorStatus> sensors = new HashMap<>();
        for (Remote remote : mRemotes) {
            final CruxBoltSensorStatus status = status(remote);
            if (status.isPaired() || status.isAvailable()) {
                sensors.put(status.getSensorId(), status);
            }
        }
        return sensors;
    }

    @Override
    public CruxBoltSensorStatus getSensorStatus(@NonNull CruxBoltSensorId sensorId) {
        // Builds the full map for a single lookup. The result is null both for an unknown id and
        // for an unpaired sensor while not discovering.
        return getSensors().get(sensorId);
    }

    @Override
    public BSensorManagerStatus getSensorManagerStatus() {
        final boolean discovering;
        synchronized (ML) {
            discovering = ML.discovering;
        }
        return new ManagerStatus(discovering);
    }

    private CruxBoltSensorStatus status(Remote remote) {
        final boolean paired;
        final boolean discovering;
        synchronized (ML) {
            paired = ML.paired.get(remote.remoteSensorId);
            discovering = ML.discovering;
        }
        // A paired sensor counts as connected only while the trainer is. An unpaired sensor made
        // available by discovery is always reported disconnected.
        final boolean connected = paired && isConnected();
        // A sensor is available when it is paired or while discovering is on.
        return new Status(remote, paired, paired || discovering,
                connected ? SensorConnectionState.CONNECTED : SensorConnectionState.DISCONNECTED);
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * A remote sensor's status as the trainer reports it, held in Java fields. The trainer relays
     * no battery level of its remote sensors.
     */
    private static class Status extends CruxBoltSensorStatus {

        private final Remote remote;
        private final boolean paired;
        private final boolean available;
        private final SensorConnectionState connectionState;
        /**
         * Both firmware-update fields start at 0 and live only in this object. Because status()
         * builds a new Status on every call, values set here are gone at the next read.
         */
        private int fwuState;
        private int lastFwuResult;

        Status(Remote remote, boolean paired, boolean available, SensorConnectionState connectionState) {
            this.remote = remote;
            this.paired = paired;
            this.available = available;
            this.connectionState = connectionState;
        }

        @Override
        public int getBatteryPercent() {
            // Reports -1 rather than a percentage.
            return -1;
        }

        @Override
        public List<BANTSensorId> getBANTSensorIds() {
            return new ArrayList<>(remote.antIds);
        }

        @Override
        public List<BBTLESensorId> getBBTLESensorIds() {
            return new ArrayList<>(remote.btleIds);
        }

        @Override
        public SensorConnectionState getConnectionState() {
            return connectionState;
        }

        @Override
        public String getFirmwareVersion() {
            return remote.firmwareVersion;
        }

        @Override
        public String getHardwareVersion() {
            return remote.hardwareVersion;
        }

        @Override
        public ProductType getProductType() {
            return remote.productType;
        }

        @Override
        public int getRssi() {
            return REMOTE_RSSI_DBM;
        }

        @Override
        public String getSerialNumber() {
            return remote.serialNumber;
        }

        @Override
        public boolean isAvailable() {
            return available;
        }

        @Override
        public boolean isBatteryCharging() {
            return false;
        }

        @Override
        public boolean isPaired() {
            return paired;
        }

        @Override
        public CruxBoltSensorId getSensorId() {
            // A new id object is built from the remote id on every call.
            return new CruxBoltSensorId(remote.remoteSensorId);
        }

        @Override
        public int getFwuState() {
            return fwuState;
        }

        @Override
        public void setFwuState(int in_state) {
            fwuState = in_state;
        }

        @Override
        public int getLastFwuResult() {
            return lastFwuResult;
        }

        @Override
        public void setLastFwuResult(int in_result) {
            lastFwuResult = in_result;
        }

        /**
         * @return the network status of a connected network bridge, else null
         */
        @Override
        public CruxBoltWftnpStatus getWftnpStatus() {
            // A macAddress of 0 marks a sensor with no network. A connected state requires both
            // pairing and a connected trainer, as set in status().
            if (remote.macAddress == 0 || !connectionState.isConnected()) {
                return null;
            }
            final InetAddress loopback = InetAddress.getLoopbackAddress();
            final CruxBoltWftnpStatus status = CruxBoltWftnpStatus.createWrapper();
            status.setHostname(loopback.getHostName());
            // The address bytes are read as one big-endian int, the first byte highest; only the
            // first four bytes are read.
            status.setIpv4Address(0, ByteBuffer.wrap(loopback.getAddress()).getInt());
            status.setMacAddress(0, remote.macAddress);
            return status;
        }
    }

    private static class ManagerStatus implements BSensorManagerStatus {

        private final boolean discovering;

        ManagerStatus(boolean discovering) {
            this.discovering = discovering;
        }

        @Override
        public HardwareConnectorState getAntState() {
            // Both radios are always reported ready.
            return HardwareConnectorState.HARDWARE_READY;
        }

        @Override
        public HardwareConnectorState getBtleState() {
            return HardwareConnectorState.HARDWARE_READY;
        }

        /**
         * The trainer runs on mains power.
         */
        @Override
        public BSensorBatteryData getBatteryData() {
            return null;
        }

        @Override
        public boolean isAntDiscovering() {
            // The ANT and BTLE discovery flags come from one value, since discovery is started and
            // stopped for both together.
            return discovering;
        }

        @Override
        public boolean isBtleDiscovering() {
            return discovering;
        }

        @Override
        public String toString() {
            return "BSensorManagerStatus [discovering=" + discovering + "]";
        }
    }
}
