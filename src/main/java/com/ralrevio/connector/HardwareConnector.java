/*
 * Builds the network stacks once at construction and then stands between the app and them.
 * Discovery requests are recorded per listener under the ML lock. After each change the union of
 * all wanted network types is pushed to the stacks concerned, and stack callbacks go out to the
 * listeners whose set includes the device's network type. Sensor connections are kept one per
 * connection-params id: a repeat request reuses the existing one, and a released connection
 * removes itself through the Parent callback. Discovery refreshes and listener callbacks run
 * outside the lock.
 */
package com.ralrevio.connector;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.SensorConnectionImplem;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.conn.stacks.ant.ANTStack;
import com.ralrevio.connector.conn.stacks.btle.BTLEStack;
import com.ralrevio.connector.conn.stacks.internal.GPSStack;
import com.ralrevio.connector.conn.stacks.sim.SIMStack;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry point of the connector: owns one {@link Stack} per network (BTLE, ANT, GPS, SIM), the
 * discovery requested on them by any number of {@link DiscoveryListener}s, and the
 * {@link SensorConnection}s requested by the app.
 * <p>
 * Discovery is per listener: each listener asks for a set of network types, and a network is
 * discovered while at least one listener wants it. Discovered devices are reported to the
 * listeners that want their network type.
 */
public class HardwareConnector {

    private static final String TAG = "HardwareConnector";

    /**
     * Receives hardware state changes passed on from the stacks' observer, tagged with the stack's
     * network type.
     */
    public interface Listener {
        void onHardwareConnectorStateChanged(NetworkType networkType, HardwareConnectorState hardwareConnectorState);
    }

    private final Context mContext;

    private final Listener mListener;

    /**
     * One entry per network type served; the ANT stack is entered for each ANT network type.
     */
    private final Map<NetworkType, Stack> mStacks = new EnumMap<>(NetworkType.class);

    /**
     * Both maps are read and written only while synchronized on ML.
     */
    private static class MustLock {
        /**
         * For each listener, the network types it asked to discover; insertion order fixes the
         * order in which listeners receive device callbacks.
         */
        final Map<DiscoveryListener, Set<NetworkType>> discoveryListeners = new LinkedHashMap<>();
        /**
         * Keyed by ConnectionParams.getId(), so there is at most one connection per id; entries
         * leave only through onSensorConnectionReleased.
         */
        final Map<String, SensorConnectionImplem> sensorConnections = new LinkedHashMap<>();
    }

    /**
     * The same object is the monitor, so the guarded maps can't be reached without naming the
     * lock.
     */
    private final MustLock ML = new MustLock();

    /**
     * Shared by every stack. Each discovery callback first copies out the interested listeners
     * under the lock and then calls them unlocked, so a listener may start or stop discovery from
     * inside its callback.
     */
    private final Stack.Observer mStackObserver = new Stack.Observer() {

        @Override
        public void onHardwareStateChanged(Stack stack, HardwareConnectorState hardwareConnectorState) {
            Log.i(TAG, "<< Stack onHardwareStateChanged", stack, hardwareConnectorState);
            mListener.onHardwareConnectorStateChanged(stack.getNetworkType(), hardwareConnectorState);
        }

        @Override
        public void onDeviceDiscovered(ConnectionParams cp) {
            for (DiscoveryListener listener : getDiscoveryListeners(cp.getNetworkType())) {
                listener.onDeviceDiscovered(cp);
            }
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams cp) {
            for (DiscoveryListener listener : getDiscoveryListeners(cp.getNetworkType())) {
                listener.onDiscoveredDeviceLost(cp);
            }
        }

        @Override
        public void onDiscoveredDeviceRssiChanged(ConnectionParams cp, int rssi) {
            for (DiscoveryListener listener : getDiscoveryListeners(cp.getNetworkType())) {
                listener.onDiscoveredDeviceRssiChanged(cp, rssi);
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    };

    /**
     * Handed to each new SensorConnectionImplem so it can drive discovery through the same
     * per-listener bookkeeping as app code and report when it is released.
     */
    private final SensorConnectionImplem.Parent mSensorConnectionParent = new SensorConnectionImplem.Parent() {

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener, NetworkType... networkTypes) {
            return HardwareConnector.this.startDiscovery(discoveryListener, networkTypes);
        }

        @Override
        public void stopDiscovery(DiscoveryListener discoveryListener) {
            HardwareConnector.this.stopDiscovery(discoveryListener);
        }

        @Override
        public boolean isDiscovering(NetworkType networkType) {
            // Checks only the stack's state, not whether any listener asked for that type.
            return isStackDiscovering(networkType);
        }

        @Override
        public void onSensorConnectionReleased(SensorConnectionImplem sensorConnection) {
            synchronized (ML) {
                // Only the current connection of these params is removed: a newer one requested
                // meanwhile stays.
                if (ML.sensorConnections.get(sensorConnection.getId()) == sensorConnection) {
                    ML.sensorConnections.remove(sensorConnection.getId());
                }
            }
            // Removal from the stack runs outside the lock, and it runs even when the map entry
            // belonged to a newer connection; the stack is given this connection object.
            final Stack stack = mStacks.get(sensorConnection.getConnectionParams().getNetworkType());
            if (stack != null) {
                stack.removeSensorConnection(sensorConnection);
            }
        }
    };

    /**
     * Only the constructor calls addStack, so mStacks is complete when the constructor returns and
     * is read without the lock afterwards.
     */
    public HardwareConnector(Context context, Listener listener) {
        mContext = context;
        mListener = listener;

        // A stack whose hardware layer cannot be created is left out: its network reports
        // HARDWARE_NOT_SUPPORTED.
        addStack(NetworkType.BTLE);
        addStack(NetworkType.ANT);
        addStack(NetworkType.GPS);
        addStack(NetworkType.SIM);

        Log.i(TAG, "created", mStacks.keySet());
    }

    /**
     * One stack object is created per call; it is then entered for every NetworkType it says it
     * serves.
     */
    private void addStack(NetworkType networkType) {
        final Stack stack;
        try {
            switch (networkType) {
                case BTLE:
                    stack = new BTLEStack(mContext, mStackObserver);
                    break;
                case ANT:
                    stack = new ANTStack(mContext, mStackObserver);
                    break;
                case GPS:
                    stack = new GPSStack(mContext, mStackObserver);
                    break;
                case SIM:
                    stack = new SIMStack(mContext, mStackObserver);
                    break;
                default:
                    Log.assert_("addStack no stack for", networkType);
                    return;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "addStack failed", networkType, e);
            return;
        }
        // Scanning all values, not just networkType, lets one stack fill several keys, as the ANT
        // stack does.
        for (NetworkType type : NetworkType.VALUES) {
            if (stack.servesNetworkType(type)) {
                mStacks.put(type, stack);
            }
        }
    }

    /**
     * @return true once at least one network stack is up.
     */
    public boolean isInitialized() {
        // Only the constructor fills mStacks, so this answer is fixed once construction ends.
        return !mStacks.isEmpty();
    }

    /**
     * The internal sensors (barometer, temperature, accelerometer) need no radio, so INTERNAL is
     * always ready; a network with no stack is not supported.
     */
    public HardwareConnectorState getHardwareConnectorState(NetworkType networkType) {
        final Stack stack = mStacks.get(networkType);
        if (stack != null) {
            return stack.getHardwareState();
        }
        // The stack is looked up first, so an internal type that has a stack reports that stack's
        // state and not HARDWARE_READY.
        if (networkType.isInternal()) {
            return HardwareConnectorState.HARDWARE_READY;
        }
        return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
    }

    // -------------------------------------------------------------------------------------------
    // DISCOVERY

    /**
     * Starts discovery on every radio network. The simulated network is not part of it: it is
     * discovered only when asked for by type.
     */
    public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener) {
        // Built from the mStacks keys, so only networks with a stack are asked for; with no stack
        // at all the listener is registered with an empty set and gets an empty result.
        final Set<NetworkType> networkTypes = EnumSet.noneOf(NetworkType.class);
        for (NetworkType networkType : mStacks.keySet()) {
            if (!networkType.isSim()) {
                networkTypes.add(networkType);
            }
        }
        return startDiscovery(discoveryListener, networkTypes.toArray(new NetworkType[0]));
    }

    /**
     * Merges the given types into the listener's existing set, so repeated calls only widen it and
     * duplicates do no harm; types without a stack are recorded too.
     */
    public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener, NetworkType... networkTypes) {
        Log.i(TAG, "startDiscovery", discoveryListener, networkTypes);
        synchronized (ML) {
            Set<NetworkType> wanted = ML.discoveryListeners.get(discoveryListener);
            if (wanted == null) {
                wanted = EnumSet.noneOf(NetworkType.class);
                ML.discoveryListeners.put(discoveryListener, wanted);
            }
            for (NetworkType networkType : networkTypes) {
                wanted.add(networkType);
            }
        }

        // The stacks are refreshed outside the lock, each with the new union of wanted types.
        final Map<NetworkType, DiscoveryResultCode> codes = refreshDiscoveryState(networkTypes);

        final Map<NetworkType, DiscoveryResultCode> result = new EnumMap<>(NetworkType.class);
        for (NetworkType networkType : networkTypes) {
            // When the stacks gave no code for a type, one is derived here: a missing stack gives
            // HARDWARE_NOT_SUPPORTED, otherwise the stack's current hardware state goes through
            // fromHardwareState.
            DiscoveryResultCode code = codes.get(networkType);
            if (code == null) {
                code = (mStacks.get(networkType) == null)
                        ? DiscoveryResultCode.HARDWARE_NOT_SUPPORTED
                        : DiscoveryResultCode.fromHardwareState(mStacks.get(networkType).getHardwareState());
            }
            result.put(networkType, code);
        }
        return new DiscoveryResult(result);
    }

    /**
     * True when any of this listener's types has a discovering stack; stacks are shared, so
     * another listener may be the one that asked for that discovery.
     */
    public boolean isDiscovering(DiscoveryListener discoveryListener) {
        synchronized (ML) {
            final Set<NetworkType> wanted = ML.discoveryListeners.get(discoveryListener);
            if (wanted == null) {
                return false;
            }
            for (NetworkType networkType : wanted) {
                if (isStackDiscovering(networkType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return true if this listener asked for the network type and its stack is discovering.
     */
    public boolean isDiscovering(DiscoveryListener discoveryListener, NetworkType networkType) {
        synchronized (ML) {
            final Set<NetworkType> wanted = ML.discoveryListeners.get(discoveryListener);
            // && short-circuits, so the stack is consulted only for types this listener wants.
            return (wanted != null) && wanted.contains(networkType) && isStackDiscovering(networkType);
        }
    }

    public void stopDiscovery(DiscoveryListener discoveryListener) {
        Log.i(TAG, "stopDiscovery", discoveryListener);
        final Set<NetworkType> wanted;
        synchronized (ML) {
            // The whole entry comes out in one step, so callbacks stop reaching this listener
            // before the stacks are told.
            wanted = ML.discoveryListeners.remove(discoveryListener);
        }
        // The removed types are refreshed, and the stacks keep discovering any of them that
        // another listener still wants.
        if (wanted != null && !wanted.isEmpty()) {
            refreshDiscoveryState(wanted.toArray(new NetworkType[0]));
        }
    }

    public void stopDiscovery(DiscoveryListener discoveryListener, NetworkType networkType) {
        Log.i(TAG, "stopDiscovery", discoveryListener, networkType);
        synchronized (ML) {
            final Set<NetworkType> wanted = ML.discoveryListeners.get(discoveryListener);
            // A type the listener never asked for returns early, with no stack refresh.
            if (wanted == null || !wanted.remove(networkType)) {
                return;
            }
            if (wanted.isEmpty()) {
                // An emptied entry is dropped, so the listener no longer counts as registered.
                ML.discoveryListeners.remove(discoveryListener);
            }
        }
        refreshDiscoveryState(networkType);
    }

    public Collection<ConnectionParams> getDiscoveredConnectionParams() {
        final Set<ConnectionParams> cps = new LinkedHashSet<>();
        // The set of stacks asks each stack once even when it fills several keys; the result set
        // also drops params reported twice.
        for (Stack stack : new LinkedHashSet<>(mStacks.values())) {
            stack.getDiscoveredConnectionParams(cps);
        }
        return cps;
    }

    private boolean isStackDiscovering(NetworkType networkType) {
        final Stack stack = mStacks.get(networkType);
        return (stack != null) && stack.isDiscovering();
    }

    /**
     * Brings the stacks serving the given network types in line with what all listeners want.
     *
     * @return the result codes the stacks gave for the network types they started
     */
    private Map<NetworkType, DiscoveryResultCode> refreshDiscoveryState(NetworkType... changedTypes) {
        // A stack receives the union over all listeners, not just the changed types: if A wants
        // BTLE and ANT and B wants BTLE, B stopping BTLE leaves {BTLE, ANT}, so the BTLE stack
        // keeps discovering.
        final Set<NetworkType> wantedTypes = EnumSet.noneOf(NetworkType.class);
        synchronized (ML) {
            for (Set<NetworkType> types : ML.discoveryListeners.values()) {
                wantedTypes.addAll(types);
            }
        }

        // Only stacks that serve a changed type are touched, each once even when several changed
        // types map to it.
        final Set<Stack> stacks = new LinkedHashSet<>();
        for (NetworkType networkType : changedTypes) {
            final Stack stack = mStacks.get(networkType);
            if (stack != null) {
                stacks.add(stack);
            }
        }

        final Map<NetworkType, DiscoveryResultCode> codes = new EnumMap<>(NetworkType.class);
        for (Stack stack : stacks) {
            // Every stack gets the full union and the same codes map to fill.
            stack.refreshDiscoveryState(wantedTypes, codes);
        }
        return codes;
    }

    /**
     * @return the listeners currently discovering on the network type.
     */
    private List<DiscoveryListener> getDiscoveryListeners(NetworkType networkType) {
        // The copy lets callbacks run after the lock is released and change registrations without
        // disturbing this list.
        final List<DiscoveryListener> listeners = new ArrayList<>();
        synchronized (ML) {
            for (Map.Entry<DiscoveryListener, Set<NetworkType>> entry : ML.discoveryListeners.entrySet()) {
                if (entry.getValue().contains(networkType)) {
                    listeners.add(entry.getKey());
                }
            }
        }
        return listeners;
    }

    // -------------------------------------------------------------------------------------------
    // CONNECTIONS

    /**
     * Request a SensorConnection with no Crux track config: for devices that do not run on Crux.
     */
    public SensorConnection requestSensorConnection(ConnectionParams cp, SensorConnection.Listener listener) {
        // Passes a null track config and flags 0 to the full overload.
        return requestSensorConnection(cp, null, 0, listener);
    }

    /**
     * Returns the current connection of these params, with the listener added, or creates and
     * starts a new one.
     *
     * @param flags the id of the sensor the connection is for, given to the device
     */
    public SensorConnection requestSensorConnection(ConnectionParams cp, CruxTrackCfg cruxTrackCfg, int flags,
                                                    SensorConnection.Listener listener) {
        final SensorConnectionImplem sensorConnection;
        synchronized (ML) {
            // Lookup and insert happen in one locked block, so two requests for the same id at
            // once end with a single connection.
            final SensorConnectionImplem existing = ML.sensorConnections.get(cp.getId());
            if (existing != null) {
                Log.i(TAG, "requestSensorConnection existing", existing);
                // The existing connection is returned as it is: the cruxTrackCfg and flags of this
                // call are not applied to it.
                existing.addListener(listener);
                return existing;
            }

            sensorConnection = new SensorConnectionImplem(mContext, cp, cruxTrackCfg, flags, mSensorConnectionParent);
            sensorConnection.addListener(listener);
            // The connection is registered before the lock is released, ahead of stack
            // registration and connect, so a request made meanwhile already finds it.
            ML.sensorConnections.put(cp.getId(), sensorConnection);
        }

        final Stack stack = mStacks.get(cp.getNetworkType());
        // With no stack for the network type, the connection is still created, stored and
        // connected.
        if (stack != null) {
            stack.addSensorConnection(sensorConnection);
        }

        Log.i(TAG, "requestSensorConnection new", sensorConnection);
        // connect runs after the stack knows the connection, and outside the lock.
        sensorConnection.connect();
        return sensorConnection;
    }

    public SensorConnection getSensorConnection(ConnectionParams cp) {
        return getSensorConnection(cp.getId());
    }

    public SensorConnection getSensorConnection(String deviceId) {
        synchronized (ML) {
            return ML.sensorConnections.get(deviceId);
        }
    }

    public Collection<SensorConnection> getSensorConnections() {
        synchronized (ML) {
            // A copy, so callers can iterate while connections are added or released.
            return new ArrayList<SensorConnection>(ML.sensorConnections.values());
        }
    }

    public void disconnectAllSensors() {
        Log.i(TAG, "disconnectAllSensors");
        // Iterates that copy, so a connection that removes itself from the map during disconnect
        // cannot disturb the loop.
        for (SensorConnection sensorConnection : getSensorConnections()) {
            sensorConnection.disconnect();
        }
    }

    @Override
    public String toString() {
        return TAG;
    }
}
