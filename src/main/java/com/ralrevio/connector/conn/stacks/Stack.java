/*
 * Abstract per-network stack. Subclasses supply the network type, the hardware state and the
 * discovery control, while this base holds the context, the observer and the set of sensor
 * connections. Callers drive discovery through refreshDiscoveryState and read results back with
 * getDiscoveredConnectionParams. Stacks push their own events to the Observer. Connections are
 * registered and removed through this base and read as snapshots.
 */
package com.ralrevio.connector.conn.stacks;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the per-network stacks (BTLE, ANT, GPS, SIM). A stack owns the discovery on its network
 * and reports discovered devices and hardware state changes to its {@link Observer}. It also
 * keeps the sensor connections of its network, so that it can act on them (interrupt them when
 * the adapter goes down, report the connected ones as discovered...).
 */
public abstract class Stack {

    /**
     * Discovery results are reported through the {@link DiscoveryListener} methods, hardware state
     * changes through {@link #onHardwareStateChanged}.
     */
    public interface Observer extends DiscoveryListener {

        void onHardwareStateChanged(Stack stack, HardwareConnectorState hardwareConnectorState);
    }

    protected final Context mContext;

    protected final Observer mObserver;

    /**
     * Set semantics drop duplicates by equals, and iteration works on a snapshot, so it never
     * throws ConcurrentModificationException while connections are added or removed.
     */
    private final CopyOnWriteArraySet<SensorConnection> mSensorConnections = new CopyOnWriteArraySet<>();

    protected Stack(Context context, Observer observer) {
        mContext = context;
        mObserver = observer;
    }

    /**
     * Used as the log tag of the base's messages and as toString.
     */
    protected abstract String TAG();

    /**
     * Adds the currently discovered params of this network to the caller's set.
     */
    public abstract void getDiscoveredConnectionParams(Set<ConnectionParams> connectionParams);

    public abstract HardwareConnectorState getHardwareState();

    public abstract NetworkType getNetworkType();

    public abstract boolean isDiscovering();

    public abstract boolean isEnabled();

    /**
     * Starts or stops discovery so that it matches the wanted network types. A result code is put
     * in the map for each network type of this stack that was started.
     */
    public abstract void refreshDiscoveryState(Set<NetworkType> discoveringNetworkTypes,
                                               Map<NetworkType, DiscoveryResultCode> discoveryResultCodes);

    /**
     * @return true if this stack serves the given network type. Most stacks serve only their own
     *         network type, the ANT stack serves every ANT network.
     */
    public boolean servesNetworkType(NetworkType networkType) {
        // E.g. an ANT stack answers true for every type whose isAnt() is true, while the GPS stack
        // answers true only for GPS.
        if (getNetworkType().isAnt()) {
            return networkType.isAnt();
        }
        return networkType == getNetworkType();
    }

    /**
     * @return a snapshot of the sensor connections of this network.
     */
    public Collection<SensorConnection> getSensorConnections() {
        // A fresh ArrayList, so callers may keep or change it without affecting the stack.
        return new ArrayList<>(mSensorConnections);
    }

    public void addSensorConnection(SensorConnection sensorConnection) {
        // add and remove return false when the connection is already present or already absent, so
        // only real changes are logged.
        if (mSensorConnections.add(sensorConnection)) {
            Log.v(TAG(), "addSensorConnection", sensorConnection);
        }
    }

    public void removeSensorConnection(SensorConnection sensorConnection) {
        if (mSensorConnections.remove(sensorConnection)) {
            Log.v(TAG(), "removeSensorConnection", sensorConnection);
        }
    }

    /**
     * Releases the stack. The connections are forgotten, not disconnected: they belong to their
     * requesters.
     */
    public void shutdown() {
        Log.i(TAG(), "shutdown base");
        // GPSStack and SIMStack call this from their own shutdown.
        mSensorConnections.clear();
    }

    @Override
    public String toString() {
        return TAG();
    }
}
