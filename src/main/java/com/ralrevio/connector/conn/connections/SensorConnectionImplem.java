/*
 * Builds its device in the constructor through BaseDeviceFactory, with itself as the device's
 * observer, and starts it only when connect() is called. Device callbacks are relayed to every
 * listener; new capabilities are first written to CapabilityStore, and the device's discovery
 * requests go on to the parent unchanged. disconnect() takes effect once: a lock-guarded released
 * flag makes later calls only log, so the parent is told onSensorConnectionReleased a single time.
 * The state getters ask the device each time rather than keeping copies.
 */
package com.ralrevio.connector.conn.connections;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.CapabilityStore;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.BaseDeviceFactory;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The {@link SensorConnection} the HardwareConnector hands out. It creates the device that
 * matches the connection params (BaseDeviceFactory), starts it, and is the device's observer: the
 * device's state changes, errors and new capabilities go to the listeners of this connection,
 * and its discovery requests go to the HardwareConnector.
 */
public class SensorConnectionImplem implements SensorConnection, BaseDevice.Observer {

    private static final String TAG = "SensorConnectionImplem";

    /**
     * The owner of the connection: the HardwareConnector.
     */
    public interface Parent {

        DiscoveryResult startDiscovery(DiscoveryListener discoveryListener, NetworkType... networkTypes);

        void stopDiscovery(DiscoveryListener discoveryListener);

        boolean isDiscovering(NetworkType networkType);

        /**
         * Called once, when the connection is disconnected by its user.
         */
        void onSensorConnectionReleased(SensorConnectionImplem sensorConnection);
    }

    /**
     * Needed to read and write the stored capabilities of these params.
     */
    private final Context mContext;

    private final ConnectionParams mConnectionParams;

    private final Parent mParent;

    /**
     * Final, so one device serves every connect, interrupt and disconnect of this connection.
     */
    private final BaseDevice mDevice;

    /**
     * One listener added twice is called once, and each relay loop runs over a snapshot, so adding
     * a listener during a callback doesn't disturb that loop.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Guards the released flag, so the device is disconnected and the parent told only once.
     */
    private final Object mLock = new Object();

    private boolean mReleased = false;

    /**
     * @param sensorId id of the sensor the connection belongs to, given to Crux based devices
     */
    public SensorConnectionImplem(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg,
                                  int sensorId, Parent parent) {
        mContext = context;
        mConnectionParams = connectionParams;
        mParent = parent;
        // The device is created here but not started; connect() calls its init().
        mDevice = BaseDeviceFactory.create(context, connectionParams, cruxTrackCfg, sensorId, this);
    }

    /**
     * Starts the device. Listeners added before this hear every state change.
     */
    public void connect() {
        Log.i(TAG, "connect", mConnectionParams);
        mDevice.init();
    }

    //
    // SensorConnection
    //

    @Override
    public void addListener(Listener listener) {
        // A null listener is dropped, so the relay loops never meet one.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void disconnect() {
        synchronized (mLock) {
            // Example: a second disconnect() finds mReleased true, logs and returns, so neither
            // the device nor the parent is called again.
            if (mReleased) {
                Log.w(TAG, "disconnect already released", mConnectionParams);
                return;
            }
            mReleased = true;
        }
        // The device and the parent are called after the lock is left, so mLock is never held
        // while their code runs.
        Log.i(TAG, "disconnect", mConnectionParams);
        mDevice.disconnect();
        mParent.onSensorConnectionReleased(this);
    }

    @Override
    public void interrupt(String reason) {
        Log.i(TAG, "interrupt", mConnectionParams, reason);
        mDevice.interrupt(reason);
    }

    @Override
    public ConnectionParams getConnectionParams() {
        return mConnectionParams;
    }

    @Override
    public String getId() {
        return mConnectionParams.getId();
    }

    @Override
    public ProductType getProductType() {
        return mDevice.getProductType();
    }

    @Override
    public BaseDevice getDevice() {
        return mDevice;
    }

    @Override
    public SensorConnectionState getConnectionState() {
        // Read from the device every time; isConnected() is derived from this same value.
        return mDevice.getConnectionState();
    }

    @Override
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }

    @Override
    public int getRssi() {
        return mDevice.getRssi();
    }

    @Override
    public Capability getCurrentCapability(CapabilityType capabilityType) {
        return mDevice.getCurrentCapability(capabilityType);
    }

    @Override
    public Collection<CapabilityType> getCurrentCapabilityTypes() {
        return mDevice.getCurrentCapabilityTypes();
    }

    @Override
    public Collection<CapabilityType> getExpectedCapabilityTypes() {
        // Answered by the params and the context, not by the device, so it is available before the
        // device has connected.
        return mConnectionParams.getCapabilities(mContext);
    }

    //
    // BaseDevice.Observer
    //

    @Override
    public void onDeviceConnectionStateChanged(BaseDevice device, SensorConnectionState connectionState) {
        Log.i(TAG, "<< BaseDevice onDeviceConnectionStateChanged", device, connectionState);
        // Listeners are called on the thread of the device's callback; no thread switch happens in
        // this class.
        for (Listener listener : mListeners) {
            listener.onSensorConnectionStateChanged(this, connectionState);
        }
    }

    @Override
    public void onDeviceError(BaseDevice baseDevice, SensorConnectionError error) {
        Log.w(TAG, "<< BaseDevice onDeviceError", baseDevice, error);
        for (Listener listener : mListeners) {
            listener.onSensorConnectionError(this, error);
        }
    }

    @Override
    public void onNewCapabilityDetected(BaseDevice device, CapabilityType capabilityType) {
        Log.i(TAG, "<< BaseDevice onNewCapabilityDetected", device, capabilityType);
        // Remembered, so the params list it as expected on the next connection.
        CapabilityStore.add(mContext, mConnectionParams, capabilityType);
        for (Listener listener : mListeners) {
            listener.onNewCapabilityDetected(this, capabilityType);
        }
    }

    @Override
    public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener, NetworkType... networkTypes) {
        // The device reaches the parent's discovery only through this connection; the listener and
        // network types pass unchanged and the parent's result is returned.
        return mParent.startDiscovery(discoveryListener, networkTypes);
    }

    @Override
    public void stopDiscovery(DiscoveryListener discoveryListener) {
        mParent.stopDiscovery(discoveryListener);
    }

    @Override
    public boolean isDiscovering(NetworkType networkType) {
        return mParent.isDiscovering(networkType);
    }

    @Override
    public String toString() {
        return "SensorConnection [" + mConnectionParams + "]";
    }
}
