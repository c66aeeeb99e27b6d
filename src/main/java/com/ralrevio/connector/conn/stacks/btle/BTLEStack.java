/*
 * Runs Bluetooth LE discovery for the connector. It starts and stops a scanner, keeps a set of
 * discovered connection params, and reports found, lost and RSSI-changed devices to the observer
 * through a DiscoveryHelper that posts each callback to a main handler. Scanner results arrive
 * through the callback field and go to onDiscoveryResult. A periodic poller pauses and restarts
 * the scanner, expires stale devices, and can feed connected GATT devices back in as results. All
 * discovery state lives in the MustLock object and is only touched inside synchronized(lock);
 * discovery counts as active exactly while lock.discoveryHelper is non-null.
 */
package com.ralrevio.connector.conn.stacks.btle;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterState;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScanner;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScannerCallback;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.connector.util.Features;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A Stack to enable discovery of BT SMART devices.
 * 
 */
public class BTLEStack extends Stack {

    private static final String TAG = "BTLEStack";

    // How long to wait before removing a sensor
    private static final long MAX_DISCOVERED_DEVICE_RSSI_AGE_MS = 20000;

    // How long to scan before sleeping
    private static final long DISCOVERY_CYCLE_ACTIVE_POLLS = 18;

    // How long to sleep before scanning again
    private static final long DISCOVERY_CYCLE_SLEEP_POLLS = 2;

    // How often to refresh the connected devices list
    private static final int CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC = 15;

    /**
     * Groups all mutable discovery state. The single instance in the lock field is also the
     * monitor that guards it.
     */
    private static class MustLock {

        /**
         * Non-null exactly while discovery is running. A new helper is created on each successful
         * start, and stopDiscovery sets it back to null.
         */
        DiscoveryHelper discoveryHelper;

        /**
         * Holds the devices currently considered present. Entries are removed once their RSSI age
         * reaches MAX_DISCOVERED_DEVICE_RSSI_AGE_MS, and the set is cleared on each successful
         * start.
         */
        final Set<BTLEConnectionParams> discoveredParams = new HashSet<BTLEConnectionParams>();

        /**
         * Collects each newly created params object. Unlike discoveredParams, it is neither
         * cleared on start nor pruned when a device is lost.
         */
        final Set<BTLEConnectionParams> discoveredParamsHistory = new HashSet<BTLEConnectionParams>();

        /**
         * Starts at the full period, so the first poll raises it to 16, which is at least 15, and
         * connected devices are checked at once. stopDiscovery resets it to the same value.
         */
        int secSinceLastConnectedDeviceDiscoveryCheck = CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC;
    }

    private final MustLock lock = new MustLock();

    /**
     * Forwards scanner results into onDiscoveryResult. The constructor hands this callback to the
     * scanner.
     */
    private final BluetoothLeScannerCallback mBTLEStackScannerParent = new BluetoothLeScannerCallback() {

        @Override
        public void onDiscoveryResult(BluetoothDevice bluetoothDevice,
                SensorType sensorType, String deviceName, int rssi,
                BluetoothLeAdvData bluetoothLeAdvData) {
            BTLEStack.this.onDiscoveryResult(bluetoothDevice, sensorType, deviceName,
                                             rssi, bluetoothLeAdvData);
        }
    };

    private final BluetoothLeScanner mBTLEStackScanner;

    /**
     * The poll count drives a duty cycle. At DISCOVERY_CYCLE_ACTIVE_POLLS the scanner is stopped;
     * at DISCOVERY_CYCLE_ACTIVE_POLLS plus DISCOVERY_CYCLE_SLEEP_POLLS it is restarted and the
     * count is reset.
     */
    private final RunPoller mDiscoveryPoller = RunPoller
            .main(1000, "BTLEStack.Discovery", new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        // A poll can still arrive after stopDiscovery has cleared the helper. Such
                        // a poll is logged and ignored.
                        if (lock.discoveryHelper == null) {
                            Log.e(TAG, "onDiscoveryPoll unexpected poll while NOT discovering");
                            return;
                        }

                        final long pollCount = mDiscoveryPoller.getPollCount();

                        // These are equality tests, so each transition fires once per cycle and
                        // the polls in between change nothing here.
                        if (pollCount == DISCOVERY_CYCLE_ACTIVE_POLLS) {
                            Log.i(TAG, "onDiscoveryPoll discovery sleeping");
                            mBTLEStackScanner.stopDiscovery();
                        }
                        else if (pollCount == DISCOVERY_CYCLE_ACTIVE_POLLS
                                + DISCOVERY_CYCLE_SLEEP_POLLS) {
                            // The restart's result is only logged. The count is reset even if the
                            // restart fails, so the next attempt comes a full cycle later.
                            DiscoveryResultCode code = mBTLEStackScanner.startDiscovery();
                            Log.ie(TAG, code.success(), "onDiscoveryPoll startDiscovery", code);
                            mDiscoveryPoller.resetPollCount();
                        }

                        // An explicit Iterator is used so entries can be removed while the set is
                        // being traversed.
                        for (Iterator<BTLEConnectionParams> iterator = lock.discoveredParams
                                .iterator(); iterator.hasNext();) {
                            BTLEConnectionParams params = iterator.next();
                            // A device whose RSSI age reaches 20000 ms is treated as lost.
                            // Repeated sightings in onDiscoveryResult set a fresh RSSI on the
                            // existing entry.
                            if (params.getRssiAgeMs() >= MAX_DISCOVERED_DEVICE_RSSI_AGE_MS) {
                                Log.w(TAG, "onDiscoveryPoll discovered device lost", params);

                                // The RSSI is zeroed before the entry is removed, so the params
                                // handed to the listener no longer carry the last reading.
                                params.setRssi(0);

                                iterator.remove();

                                // The notification is posted to the helper's handler, so the
                                // listener runs later and outside this lock.
                                lock.discoveryHelper.notifyDiscoveredDeviceLost(params);
                            }
                        }

                        // Any one of these three feature flags enables the connected-device check.
                        if (Features.isEnabled(16)
                                || Features.isEnabled(24)
                                || Features.isEnabled(26)) {
                            // Periodically report the connected GATT devices as discovery results

                            lock.secSinceLastConnectedDeviceDiscoveryCheck++;

                            // The counter rises once per poll, so with a period of 15 the
                            // connected devices are re-reported on every 15th poll.
                            if (lock.secSinceLastConnectedDeviceDiscoveryCheck >= CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC) {
                                lock.secSinceLastConnectedDeviceDiscoveryCheck = 0;

                                // Each connected GATT device goes through onConnectedDeviceResult,
                                // which filters it and may call onDiscoveryResult. That call takes
                                // this same lock again, which Java monitors allow.
                                for (BluetoothDevice device : BluetoothAdapterFactory
                                        .getDefaultAdapter().getConnectedGattDevices(mContext)) {
                                    onConnectedDeviceResult(device);
                                }
                            }
                        }
                    }
                }
            });

    /**
     * Reacts to adapter state broadcasts. It is started in the constructor and stopped in
     * shutdown.
     */
    private final BluetoothIntentListener mBluetoothIntentListener = new BluetoothIntentListener() {

        @Override
        protected void onBluetoothAdapterStateChanged(int newState, int previousState) {
            Log.v(TAG, "<< BluetoothIntentListener onBluetoothAdapterStateChanged",
                  BluetoothAdapterState.toString(previousState), "to",
                  BluetoothAdapterState.toString(newState));

            // 1: adapter is disabling
            if (newState == 1) {
                // Discovery is stopped before connections are interrupted. The observer is told
                // the new hardware state on every transition, not only on disabling.
                stopDiscovery();
                interuptAll("BTLEStack BluetoothAdapter.DISABLING");
            }

            mObserver.onHardwareStateChanged(BTLEStack.this, getHardwareState());
        }
    };

    public BTLEStack(Context context, Observer observer) {
        super(context, observer);

        // The listener is registered before the scanner is created. The scanner holds
        // mBTLEStackScannerParent, which calls back into this instance.
        mBluetoothIntentListener.start(context);

        mBTLEStackScanner = BluetoothAdapterFactory.getDefaultAdapter()
                .createBluetoothLeScanner(context, mBTLEStackScannerParent);
    }

    @Override
    public void getDiscoveredConnectionParams(Set<ConnectionParams> connectionParams) {
        synchronized (lock) {
            // Adds references to the current params under the lock. The params objects themselves
            // stay shared and keep being updated by later results.
            connectionParams.addAll(lock.discoveredParams);
        }
    }

    @Override
    public HardwareConnectorState getHardwareState() {
        // Adapter codes map onto connector states: 2 gives not enabled, 1 gives ready, and 0, 3
        // and 4 give not supported. Any other value trips an assertion and is also treated as not
        // supported.
        final int bluetoothHardwareState = BluetoothAdapterFactory.getDefaultAdapter()
                .getBluetoothHardwareState(mContext);

        switch (bluetoothHardwareState) {
            case 2:
                return HardwareConnectorState.HARDWARE_NOT_ENABLED;

            case 1:
                return HardwareConnectorState.HARDWARE_READY;

            case 0:
            case 3:
            case 4:
                return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;

            default:
                Log.assert_(bluetoothHardwareState);
                return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        }
    }

    @Override
    public NetworkType getNetworkType() {
        return NetworkType.BTLE;
    }

    /**
     * Interrupt all BTLE sensor connections.
     */
    public void interuptAll(String reason) {
        Log.i(TAG, "interuptAll", reason);

        // Only connections whose device is a BTLEDevice are interrupted; other devices are left
        // alone.
        for (SensorConnection sensorConnection : getSensorConnections()) {
            BaseDevice bec = sensorConnection.getDevice();
            if (bec instanceof BTLEDevice) {
                bec.interrupt(reason);
            }
        }
    }

    @Override
    public boolean isDiscovering() {
        synchronized (lock) {
            // Whether discovery is running is judged by the helper, not the scanner, so it stays
            // true during the poller's sleep phase.
            return lock.discoveryHelper != null;
        }
    }

    @Override
    public boolean isEnabled() {
        // Queries the adapter on each call and reports enabled only when the mapped state is
        // ready.
        return getHardwareState().ready();
    }

    @Override
    public void refreshDiscoveryState(Set<NetworkType> discoveringNetworkTypes,
            Map<NetworkType, DiscoveryResultCode> discoveryResultCodes) {
        // startDiscovery returns DISCOVERY_ALREADY_IN_PROGRESS while running, so repeated
        // refreshes don't restart the scanner. Only the start path writes a code into the map.
        if (discoveringNetworkTypes.contains(NetworkType.BTLE)) {
            DiscoveryResultCode discoveryResultCode = startDiscovery();
            discoveryResultCodes.put(NetworkType.BTLE, discoveryResultCode);
        }
        else {
            stopDiscovery();
        }
    }

    @Override
    public void shutdown() {
        Log.i(TAG, "shutdown");
        // The base shutdown runs first. The adapter listener is then removed so no later state
        // change reaches this stack, and finally the scanner and poller are stopped.
        super.shutdown();
        mBluetoothIntentListener.stop();
        stopDiscovery();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    protected void onDiscoveryResult(BluetoothDevice bluetoothDevice, SensorType sensorType,
            String deviceName, int rssi, BluetoothLeAdvData bluetoothLeAdvData) {
        synchronized (lock) {
            // Results that arrive after stopDiscovery are dropped.
            if (lock.discoveryHelper == null) {
                Log.w(TAG, "onDiscoveryResult rcvd while not discovering");
                return;
            }

            BTLEConnectionParams found = null;

            // Linear search that matches on address, compared case-insensitively, plus exact name,
            // where Objects.equals treats two nulls as equal. For example, "AA:BB" and "aa:bb"
            // with the same name match, but the same address under a different name creates a
            // second entry.
            for (BTLEConnectionParams params : lock.discoveredParams) {
                BluetoothDevice b = params.getBluetoothDevice();

                String deviceName1 = bluetoothDevice.getName();
                String deviceName2 = b.getName();

                String address1 = bluetoothDevice.getBtAddress();
                String address2 = b.getBtAddress();

                // LocaleUtils.US fixes the lowercase mapping so matching doesn't depend on the
                // default locale.
                if (Objects.equals(address1.toLowerCase(LocaleUtils.US),
                                   address2.toLowerCase(LocaleUtils.US)) &&
                        Objects.equals(deviceName1, deviceName2)) {
                    found = params;
                    break;
                }
            }

            if (found != null) {
                Log.v(TAG, "onDiscoveryResult device already found", found);
                // A repeated sighting updates RSSI and address type. Advertisement data is
                // replaced only when supplied, so connected-device results, which pass null, keep
                // the last advertised data.
                found.setRssi(rssi);
                found.setAddressType(bluetoothDevice.getBtAddressType());
                if (bluetoothLeAdvData != null)
                    found.setBluetoothLeAdvData(bluetoothLeAdvData);
                lock.discoveryHelper.notifyDiscoveredDeviceRssiChanged(found);
            }
            else {
                // The new entry takes the deviceName argument, while matching above compares
                // bluetoothDevice.getName() values.
                BTLEConnectionParams connectionParams = new BTLEConnectionParams(deviceName,
                        bluetoothDevice, sensorType);
                connectionParams.setRssi(rssi);
                connectionParams.setAddressType(bluetoothDevice.getBtAddressType());

                Log.i(TAG, "onDiscoveryResult new device found", connectionParams);

                // The entry goes into the live set before the listener is notified by a posted
                // runnable, and it is also recorded in the history.
                lock.discoveredParams.add(connectionParams);
                lock.discoveryHelper.notifyDeviceDiscovered(connectionParams);
                lock.discoveredParamsHistory.add(connectionParams);
            }
        }
    }

    /**
     * A connected device is reported only if its type is 2, it has a name, and that name maps to a
     * ProductType for which isElemnt is true. It then enters onDiscoveryResult with RSSI 0 and no
     * advertisement data.
     */
    private void onConnectedDeviceResult(BluetoothDevice bluetoothDevice) {
        // 2: LE device type
        if (bluetoothDevice.getBluetoothDeviceType() != 2) {
            return;
        }

        final String deviceName = bluetoothDevice.getName();

        if (deviceName == null) {
            return;
        }

        final ProductType productType = ProductType.fromName(bluetoothDevice.getName());

        if (productType == null) {
            return;
        }

        if (!productType.isElemnt()) {
            return;
        }

        final SensorType sensorType = productType.getSensorType();

        Log.v(TAG, "onConnectedDeviceResult", deviceName, bluetoothDevice, sensorType, productType);

        // The poller calls this while holding the lock; onDiscoveryResult synchronizes again on
        // the same monitor.
        onDiscoveryResult(bluetoothDevice, sensorType, deviceName, 0, null);
    }

    /**
     * Start discovery of nearby BTLE devices.
     * 
     * @return the discovery result code
     */
    private DiscoveryResultCode startDiscovery() {
        DiscoveryResultCode code = null;

        // On adapters flagged as needing it, each connection still CONNECTING is interrupted
        // before the hardware state is checked. This happens even when the scan then cannot start.
        if (BluetoothAdapterFactory.getDefaultAdapter()
                .getDiscoveryRequiresBluetoothConnectingInterrupt()) {
            for (SensorConnection conn : getSensorConnections()) {
                if (conn.getConnectionState() == SensorConnectionState.CONNECTING) {
                    conn.interrupt("interruptConnectingForDiscovery");
                }
            }
        }

        final HardwareConnectorState hardwareConnectorState = getHardwareState();

        Log.ie(TAG, hardwareConnectorState.ready(), "startDiscovery", hardwareConnectorState);

        // Only HARDWARE_READY tries a scan; the other states map directly to matching result
        // codes.
        switch (hardwareConnectorState) {

            case HARDWARE_NOT_SUPPORTED:
                code = DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
                break;

            case HARDWARE_NOT_ENABLED:
                code = DiscoveryResultCode.HARDWARE_NOT_ENABLED;
                break;

            case HARDWARE_READY:
                synchronized (lock) {
                    // If a helper already exists, the method returns without touching the scanner
                    // or clearing the found devices.
                    if (lock.discoveryHelper != null) {
                        Log.v(TAG, "startDiscovery DISCOVERY_ALREADY_IN_PROGRESS");
                        return DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
                    }
                }

                code = mBTLEStackScanner.startDiscovery();

                if (code.success()) {
                    Log.i(TAG, "startDiscoveryInternal OK");

                    synchronized (lock) {
                        // Clearing happens only after the scanner reports success. After a stop,
                        // the old set stays readable through getDiscoveredConnectionParams until
                        // the next successful start.
                        lock.discoveredParams.clear();
                        lock.discoveryHelper = new DiscoveryHelper(mObserver);

                        // Add all connected devices as discovered devices
                        for (SensorConnection sensorConnection : getSensorConnections()) {
                            // Connected sensors are reported as discovered straight away. The cast
                            // requires that each such connection carries BTLE params.
                            if (sensorConnection.isConnected()) {
                                final ConnectionParams params = sensorConnection
                                        .getConnectionParams();
                                lock.discoveryHelper.notifyDeviceDiscovered(params);
                                lock.discoveredParams.add((BTLEConnectionParams) params);
                            }
                        }
                    }

                    // With feature 15 enabled the poller is not started, so neither the duty
                    // cycle, the expiry of lost devices nor the connected-device check runs.
                    if (!Features.isEnabled(15)) {
                        mDiscoveryPoller.start();
                    }

                }
                else {
                    Log.e(TAG, "startDiscoveryInternal FAILED");
                }
                break;

            default:
                Log.assert_("startDiscoveryInternal unexpected enum constant "
                        + hardwareConnectorState);
                code = DiscoveryResultCode.FAILED;
                break;
        }

        return code;
    }

    /**
     * State is cleared under the lock, but the scanner and poller are called outside it. The
     * scanner is stopped only if discovery was active, while the poller is always stopped.
     */
    private void stopDiscovery() {
        boolean wasDiscovering = false;

        synchronized (lock) {
            if (lock.discoveryHelper != null) {
                wasDiscovering = true;
            }

            lock.discoveryHelper = null;
            // The reset makes the next session check connected devices on its first poll.
            lock.secSinceLastConnectedDeviceDiscoveryCheck = CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC;
        }

        if (wasDiscovering) {
            Log.i(TAG, "stopDiscovery");
            mBTLEStackScanner.stopDiscovery();
        }
        else {
            Log.i(TAG, "stopDiscovery already stopped");
        }

        mDiscoveryPoller.stop();
    }

    /**
     * Wraps the observer as a DiscoveryListener and posts every notification to a main handler.
     * Listener callbacks therefore run asynchronously and never inside the stack's lock.
     */
    private static class DiscoveryHelper {

        private final DiscoveryListener mListener;

        private final Handler mCallbackHandler;

        public DiscoveryHelper(DiscoveryListener discoveryListener) {
            mListener = discoveryListener;
            mCallbackHandler = Handler.main("DiscoveryHelper");
        }

        public void notifyDeviceDiscovered(final ConnectionParams connectionParams) {
            // Null params are rejected here; the lost and RSSI-changed variants don't check.
            if (connectionParams == null)
                throw new IllegalArgumentException();

            mCallbackHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onDeviceDiscovered(connectionParams);
                }
            });
        }

        public void notifyDiscoveredDeviceLost(final ConnectionParams connectionParams) {
            mCallbackHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onDiscoveredDeviceLost(connectionParams);
                }
            });
        }

        public void
                notifyDiscoveredDeviceRssiChanged(final BTLEConnectionParams connectionParams) {
            mCallbackHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The RSSI is read when the runnable runs, not when it is posted, so a value
                    // set in between is the one reported.
                    mListener.onDiscoveredDeviceRssiChanged(connectionParams,
                                                            connectionParams.getRssi());
                }
            });
        }
    }
}
