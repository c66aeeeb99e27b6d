/*
 * Reports a device's connection state, total connected time and RSSI to Connection listeners, and
 * gets its state from the base class's connection hooks. Each hook calls setState, which adds up
 * connected time and posts state-change callbacks. RSSI reads are sent to the Observer, and
 * results come back through onRssi. Its own lock guards state, timing and RSSI, apart from the
 * base class's lock.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Connection;
import com.ralrevio.connector.packets.Packet;

import java.util.concurrent.CopyOnWriteArraySet;

public class Conn_Helper extends CharacteristicHelper implements Connection {

    private static final String TAG = "Conn_Helper";

    public static interface Observer extends CharacteristicHelper.Observer {

        public boolean sendGetRssi();

    }

    /**
     * Listeners can be added or removed from any thread; iteration walks a snapshot, and adding
     * the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Connection.Listener>();

    private final MustLock ML = new MustLock();

    /**
     * This private holder hides the base class's ML of the same name, so connection state has its
     * own lock.
     */
    private static class MustLock {
        long accumConnectedTimeMs;
        Connection.State state = Connection.State.CONNECTING; // We believe we're connecting until we're told otherwise
        /**
         * Uptime at which the current state began; setState resets it on each change.
         */
        long timeMs = TimePeriod.upTimeMs();
        int rssi = 0;
    }

    public Conn_Helper(Observer observer) {
        super(observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Adds the stored total to the time spent in the current CONNECTED spell. Example: stored 5000
     * ms, connected at uptime 10000, now 13000, gives 8000 ms.
     */
    @Override
    public long getAccumConnectedTimeMs() {
        synchronized (ML) {
            long accumConnectedTimeMs = ML.accumConnectedTimeMs;
            if (ML.state == Connection.State.CONNECTED) {
                accumConnectedTimeMs += TimePeriod.upTimeElapsedMs(ML.timeMs);
            }
            return accumConnectedTimeMs;
        }
    }

    @Override
    public TimePeriod getConnectionStateTime() {
        synchronized (ML) {
            return TimePeriod.upTimeElapsed(ML.timeMs);
        }
    }

    /**
     * Returns the uptime stamp at which the state began, not the elapsed time that
     * getConnectionStateTime gives.
     */
    @Override
    public long getConnectionStateTimeMs() {
        synchronized (ML) {
            return ML.timeMs;
        }
    }

    @Override
    public State getConnectionState() {
        synchronized (ML) {
            return ML.state;
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (ML) {
            return ML.state == Connection.State.CONNECTED;
        }
    }

    @Override
    public boolean sendGetRssi() {
        return ((Observer) getObserver()).sendGetRssi();
    }

    @Override
    public int getRssi() {
        synchronized (ML) {
            return ML.rssi;
        }
    }

    @Override
    public void processPacket(Packet packet) {
    }

    /**
     * Registers the Connection type with the base class; the true/false result is dropped.
     */
    public void registerCapability() {
        registerCapability(CapabilityType.Connection);
    }

    /**
     * RSSI listeners run at once on the calling thread while ML is held, unlike state changes,
     * which are posted.
     */
    public void onRssi(final int rssi) {
        Log.i(TAG, "onRssi", rssi);
        synchronized (ML) {
            ML.rssi = rssi;
            for (Listener listener : mListeners) {
                listener.onRssi(rssi);
            }
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        setState(Connection.State.CONNECTED);
    }

    @Override
    public void onDeviceConnecting() {
        super.onDeviceConnecting();
        setState(Connection.State.CONNECTING);
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        setState(Connection.State.DISCONNECTED);
    }

    @Override
    public void onDeviceDisconnecting() {
        super.onDeviceDisconnecting();
        setState(Connection.State.DISCONNECTING);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyStateChanged(final State newState, final State oldState) {
        Log.i(TAG, "notifyStateChanged", newState, oldState);

        if (mListeners.isEmpty())
            return;

        // Both states were captured at the time of the change, so listeners see this transition
        // even if the state moves again before the post runs.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onStateChanged(newState, oldState);
                }
            }
        });
    }

    /**
     * Setting the same state again returns early, so no notification and no timing change.
     */
    private void setState(Connection.State state) {
        synchronized (ML) {
            final Connection.State oldState = ML.state;
            final Connection.State newState = state;

            if (newState == oldState)
                return; // no state change

            // This must come before state and timeMs change: getAccumConnectedTimeMs reads the old
            // state and start time to add the spell that is ending. Example: leaving CONNECTED
            // after 3000 ms with 5000 stored saves 8000.
            ML.accumConnectedTimeMs = getAccumConnectedTimeMs();
            ML.state = newState;
            ML.timeMs = TimePeriod.upTimeMs();

            notifyStateChanged(newState, oldState);
        }
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

}
