/*
 * Drives a single connection to a WFTNPService through a state machine. The usual path is NULL,
 * WAIT_CONNECT, CONNECTING, DISCOVERING_SERVICES and then CONNECTED; after a failure RECOVERING
 * loops back to WAIT_CONNECT, while DISCONNECTING, DISCONNECTED and REFUSED end the run. Public
 * requests, a poller created with a 1000 interval, the discovery listener and the client callback
 * all raise events through handleEvent. handleEvent runs the current State under one lock and
 * posts any change of SensorConnectionState to the parent on the worker thread. Each State object
 * counts its own polls, and the timeouts treat those counts as seconds. A static queue shared by
 * every instance lets only the service at its head move from waiting to connecting.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.BaseClientSM;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPCommsClientCallback;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPConnectionState;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessage;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.util.PowerPartialWakeLock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * State machine for connecting to a {@link WFTNPService}
 */
public class WFTNPCommsSM extends BaseClientSM {

    /**
     * Shared by every instance. A service is appended when it enters WAIT_CONNECT. It is removed
     * when it enters RECOVERING, REFUSED, DISCONNECTING, DISCONNECTED or CONNECTED, or at the
     * tenth poll in CONNECTING. Only the instance whose service is at the head may leave
     * WAIT_CONNECT. Every access synchronizes on this object.
     */
    private final static Array<WFTNPService> CONNECT_QUEUE = new Array<>();

    /**
     * Polls allowed in CONNECTING before it gives up with BTLE_CONNECT_GATT_TIMEOUT and recovers.
     */
    private final static long CONNECTING_TIMEOUT_SEC = 60;

    /**
     * At exactly this poll count in CONNECTING the service leaves the connect queue, so a slow
     * connect stops blocking other services while this one keeps trying.
     */
    private static final long CONNECT_QUEUE_TIMEOUT_SEC = 10;

    /**
     * Polls allowed in DISCONNECTING before it moves to DISCONNECTED without waiting any longer
     * for the disconnect callback.
     */
    private static final long DISCONNECTING_TIMEOUT_SEC = 10;

    /**
     * Polls that WAIT_CONNECT waits for its first matching discovery result before checking the
     * connect queue anyway.
     */
    private static final long WAIT_FOR_DISCOVERY_RESULT_TIMEOUT_SEC = 10;

    /**
     * Default recovery length in polls, written back into the lock each time a State_RECOVERING
     * reads it.
     */
    private static final int RECOVERY_TIMEOUT_SEC = 6;

    /**
     * Shorter recovery length that interrupt() stores just before raising REQUEST_INTERRUPT.
     */
    private static final int RECOVERY_TIME_INTERRUPT_SEC = 2;

    private final String TAG;
    /**
     * Tag without spaces; this is the form handed to the service when CONNECTING calls connect.
     */
    private final String mLogTag;

    /**
     * On every transition gotoState passes it the new state's hasWakeLock value.
     */
    private final PowerPartialWakeLock mWakeLock;

    /**
     * Its monitor guards the current state and the two flags stored with it, so events arriving
     * from different threads are handled one at a time. Java monitors are reentrant, which lets
     * gotoState, interrupt and the states re-enter it while handleEvent already holds it.
     */
    private final MustLock lock = new MustLock();

    private final Parent mParent;

    private final WFTNPService mService;

    /**
     * Worker thread on which callbacks are delivered to the parent.
     */
    private final HandlerThreadPoster mWorkerThread;

    /**
     * Registered only while WAIT_CONNECT is current: its entry posts startDiscovery with this
     * listener and its exit posts stopDiscovery.
     */
    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDeviceDiscovered(ConnectionParams connectionParams) {
            handleDiscoveryResult(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceRssiChanged(ConnectionParams connectionParams, int rssi) {
            // An RSSI change counts as a fresh sighting, so it raises DISCOVERY_RESULT_RCVD too.
            handleDiscoveryResult(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
        }

        @Override
        public String toString() {
            return "DiscoveryListener [" + TAG + "]";
        }

        private void handleDiscoveryResult(ConnectionParams connectionParams) {
            // Results for other connection types are ignored. A match is by service name alone, so
            // any service with the same name counts.
            if (connectionParams instanceof WFTNPConnectionParams) {
                WFTNPConnectionParams params = (WFTNPConnectionParams) connectionParams;
                WFTNPService service = params.getService();

                if (service.getName().equals(mService.getName())) {
                    Log.v(TAG, "<< DiscoveryListener handleDiscoveryResult");
                    // Only WAIT_CONNECT acts on this, by counting the result and polling at once;
                    // every other state ignores it.
                    handleEvent(Event.DISCOVERY_RESULT_RCVD);
                }
            }
        }
    };

    /**
     * Each tick raises POLL, which advances the current state's poll count. gotoState stops the
     * poller on entering a disconnected state and restarts it on entering any other state.
     */
    private final RunPoller mPoller = RunPoller.main(1000, "WFTNPCommsSM-poll", new Runnable() {
        @Override
        public void run() {
            handleEvent(Event.POLL);

            // If the machine is disconnected after this tick's event, the poller stops itself as
            // well.
            synchronized (lock) {
                if (lock.state.isDisconnected()) {
                    Log.e(TAG, "run unexpected poll");
                    mPoller.stop();
                }
            }
        }
    });

    /**
     * Given to the client built in CONNECTING together with the worker handler. Apart from write
     * completion, each callback logs and then posts its work, so the parent and the state machine
     * see these results on the worker thread.
     */
    private final WFTNPCommsClientCallback mWFTNPCommsClientCallback = new WFTNPCommsClientCallback() {

        @Override
        public void onCharacteristicChanged(final int charType, final byte[] data) {
            Log.d(TAG, "<< WFTNPCommsSM onCharacteristicChanged", charType, WFTNPMessage.encodedHexStringFromByteArray(data, true));
            // Data goes straight to the parent without passing through the state machine, so it is
            // delivered whatever state is current.
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    mParent.onCharacteristicChanged(charType, data);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final boolean success, final int charType, final byte[] rawData) {
            Log.d(TAG, "<< WFTNPCommsSM onCharacteristicRead", ToString.ok(success), charType, WFTNPMessage.encodedHexStringFromByteArray(rawData, true));
            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParent.onCharacteristicRead(success, charType, rawData);
                }
            }, 0);
        }

        @Override
        public void onCharacteristicWrite(final boolean success, final int charType) {
            // Write completion is only logged; nothing is passed on to the parent.
            Log.d(TAG, "<< WFTNPCommsSM onCharacteristicWrite", charType);
        }

        @Override
        public void onConnectionStateChanged(final boolean success, final int connectionState) {
            Log.ve(TAG, success, "<< WFTNPCommsSM onConnectionStateChanged", ToString.ok(success),
                    "connectionState=" + WFTNPConnectionState.toString(connectionState));
            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Code 0 raises TNP_CONNECTED and 2 raises TNP_CONNECTION_REFUSED; every other
                    // code, unknown ones included, raises TNP_DISCONNECTED.
                    switch (connectionState) {
                        case 0:
                            handleEvent(Event.TNP_CONNECTED);
                            break;

                        case 2:
                            handleEvent(Event.TNP_CONNECTION_REFUSED);
                            break;

                        default:
                            handleEvent(Event.TNP_DISCONNECTED);
                            break;
                    }
                }
            }, 0);
        }

        @Override
        public void onDescriptorWrite(final boolean success, final int charType, final int rawData) {
            Log.d(TAG, "<< WFTNPCommsSM onDescriptorWrite", ToString.ok(success), charType, rawData);
            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParent.onSetNotifResult(success, charType);
                }
            }, 0);

        }

        @Override
        public void onReadRemoteRssi(boolean success, final int rssi) {
            Log.d(TAG, "<< WFTNPCommsSM onReadRemoteRssi", success, rssi);
            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParent.onReadRemoteRssi(rssi);
                }
            }, 0);
        }

        @Override
        public void onServicesDiscovered(boolean success) {
            Log.d(TAG, "<< WFTNPCommsSM onServicesDiscovered", ToString.ok(success));
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    // The success flag travels as arg[0]; DISCOVERING_SERVICES casts it back to
                    // Boolean.
                    handleEvent(Event.TNP_SERVICES_DISCOVERED, success);
                }
            });
        }
    };

    /**
     * Owner of the machine. It receives errors, state changes, discovered characteristics and
     * data, and it supplies discovery, the Context and the product type. Error reports,
     * onCharacteristicsDiscovered and onConnectedPoll are called on the thread handling the event.
     * Data, discovery and state-change calls run on the worker thread.
     */
    public interface Parent {

        void onSensorConnectionError(SensorConnectionError error);

        void onCharacteristicsDiscovered(Set<Integer> charTypes);

        void onDeviceConnectionStateChanged(SensorConnectionState state);

        void onCharacteristicChanged(int charType, byte[] rawData);

        void onCharacteristicRead(boolean success, int charType, byte[] rawData);

        void onSetNotifResult(boolean success, int charType);

        void onReadRemoteRssi(int rssi);

        /**
         * Receives the CONNECTED state's poll count on every poll.
         */
        void onConnectedPoll(long stateTimeSec);

        boolean isDiscovering();

        DiscoveryResult startDiscovery(DiscoveryListener discoveryListener);

        void stopDiscovery(DiscoveryListener discoveryListener);

        Context getContext();

        ProductType getProductType();
    }

    /**
     * Construct an {@link WFTNPCommsSM} to disconnected {@link WFTNPService}
     *
     * @param parent  callback on connection state change events
     * @param service the service to which we will connect
     * @param logTag  a unique log tag used when debugging multiple {@link WFTNPCommsSM}
     */
    public WFTNPCommsSM(Parent parent, WFTNPService service, String logTag) {
        // Spaces are stripped from the tag used for logging and for the service connect; the wake
        // lock gets logTag unchanged.
        mLogTag = logTag.replaceAll(" ", "");
        TAG = "WFTNPCommsSM-" + mLogTag;
        mService = service;
        mParent = parent;
        mWakeLock = new PowerPartialWakeLock(logTag);
        // Started here because CONNECTING needs this thread's handler to connect. Entering
        // DISCONNECTED or REFUSED stops it 3000 ms later.
        mWorkerThread = new HandlerThreadPoster(TAG + "-CallbackThread").start();
    }

    //******************************************************************//
    // CONNECTION SUPPORT
    //******************************************************************//

    /**
     * Request to connect the {@link WFTNPService} to which this {@link WFTNPCommsSM} was constructed.
     */
    public void connect() {
        Log.v(TAG, "connect");
        // Only NULL acts on this, by moving to WAIT_CONNECT; every other state logs it as
        // unexpected, so one instance connects once.
        handleEvent(Event.REQUEST_CONNECT);
    }

    /**
     * Request to disconnect the {@link WFTNPService} to which this {@link WFTNPCommsSM} was constructed.
     */
    public void disconnect() {
        Log.v(TAG, "disconnect");
        // From WAIT_CONNECT or RECOVERING this goes straight to DISCONNECTED. From CONNECTING,
        // DISCOVERING_SERVICES or CONNECTED it first disconnects the client in DISCONNECTING. In
        // NULL it is asserted as unexpected.
        handleEvent(Event.REQUEST_DISCONNECT);
    }

    /**
     * @return the {@link WFTNPService} to which this {@link WFTNPCommsSM} was constructed.
     */
    public WFTNPService getService() {
        return mService;
    }

    /**
     * @return the {@link SensorConnectionState}
     */
    public SensorConnectionState getSensorConnectionState() {
        synchronized (lock) {
            // WAIT_CONNECT, CONNECTING, RECOVERING and DISCOVERING_SERVICES all report CONNECTING
            // here.
            return lock.state.getSensorConnectionState();
        }
    }

    //******************************************************************//
    // COMMUNICATION SUPPORT
    //******************************************************************//

    /**
     * Interrupt connection. Will reconnect TNP automatically after specified delay.
     */
    public void interrupt(String reason) {
        Log.v(TAG, "interrupt ", reason);
        synchronized (lock) {
            // Set before the event so the State_RECOVERING built for it reads 2 instead of 6; that
            // constructor puts 6 back. Only CONNECTING, DISCOVERING_SERVICES and CONNECTED build
            // one for this event. In any other state the 2 stays stored until the next
            // State_RECOVERING is built.
            lock.recoveryTimeSec = RECOVERY_TIME_INTERRUPT_SEC;
            // Raised while the lock is still held, so no other thread can consume or overwrite the
            // value set just above first.
            handleEvent(Event.REQUEST_INTERRUPT);
        }
    }

    /**
     * @return true if connected to a {@link WFTNPService}
     */
    public boolean isConnected() {
        synchronized (lock) {
            return lock.state.isConnected();
        }
    }

    /**
     * @return the set of {@link BluetoothCharacteristicType} supported by the {@link WFTNPService}
     * to which we are connected.
     */
    public Set<Integer> getCharTypes() {
        synchronized (lock) {
            // Empty unless the state has a connected client, as CONNECTED does, or as
            // DISCOVERING_SERVICES does once its client has characteristic types.
            return lock.state.getCharTypes();
        }
    }

    /**
     * @param charType the {@link BluetoothCharacteristicType}
     * @return QUEUE_COMMAND_OK if command successfully queued, else failure reason
     */
    @Override
    public BTLEQueueResult queueRead(int charType) {
        WFTNPCommsClient client;

        synchronized (lock) {
            // The client is read under the lock but used after the lock is released. The request
            // goes to the client that was current at that moment, even if the state changes right
            // after.
            client = lock.state.getConnectedClient();
        }

        if (client == null) {
            // Also returned in DISCOVERING_SERVICES until the client reports any characteristic
            // types.
            return BTLEQueueResult.QUEUE_DISABLED;
        }

        // The outcome arrives later through onCharacteristicRead on the worker thread.
        client.readCharacteristic(charType);
        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * Config a notification or indication on the specified {@link BluetoothCharacteristicType}
     *
     * @param charType   the {@link BluetoothCharacteristicType}
     * @param notifyType 0 for indicate, 1 for notify
     */
    public BTLEQueueResult queueSetupNotification(int charType, int notifyType) {
        WFTNPCommsClient client;

        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }
        if (client == null) {
            return BTLEQueueResult.QUEUE_DISABLED;
        }

        // Completion arrives through onDescriptorWrite and reaches the parent as onSetNotifResult.
        client.setupNotification(charType, notifyType);

        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * @param charType   the characteristic type
     * @param data       the data to write
     * @param packetType the packet type
     * @param cmdId      the command id
     * @return QUEUE_COMMAND_OK if written to the connected client, else QUEUE_DISABLED
     */
    public BTLEQueueResult queueWrite(int charType, byte[] data, int packetType, int cmdId) {
        WFTNPCommsClient client;
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }

        if (client == null) {
            return BTLEQueueResult.QUEUE_DISABLED;
        }

        // Completion shows up only as a logged onCharacteristicWrite.
        client.writeCharacteristic(charType, data);

        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * Find out if the desired packetType is in the queue.
     *
     * @return always false, nothing is queued here
     */
    public boolean isPacketTypeQueued(int packetType) {
        return false;
    }

    /**
     * Clear the desired packetType from the queue
     *
     * @param packetType
     * @return the number of commands removed from the queue
     */
    public int clearCmdsWithPacketType(int packetType) {
        Log.v(TAG, "clearCmdsWithPacketType", packetType);
        return 0;
    }

    /**
     * Indicate to the SM that a characteristic change is imminent. The flag is logged and cleared
     * when service discovery starts.
     */
    public void setCharChangeImminent(String reason) {
        Log.v(TAG, "setCharChangeImminent", reason);
        synchronized (lock) {
            // The next State_DISCOVERING_SERVICES reads and clears this in its constructor and
            // only logs it.
            lock.charChangeImminent = true;
        }
    }

    /**
     * @return The maximum length of the passed buffer.
     */
    public int getMaxPacketSize() {
        return 200;
    }

    /**
     * @return max packet size, independent of the passed flag
     */
    public int getMaxPacketSize(boolean charType) {
        return getMaxPacketSize();
    }

    /**
     * @return true if queued, false if error
     */
    protected boolean queueReadRssi() {
        WFTNPCommsClient client;
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }

        if (client == null) {
            return false;
        }

        // The value itself comes back through onReadRemoteRssi, which posts it to the parent.
        return client.readRemoteRssi();
    }

    //******************************************************************//
    // STATE MACHINE
    //******************************************************************//

    private enum Event {

        /**
         * TNP_ events come from the client callback on the worker thread, and REQUEST_ events from
         * the public methods. POLL comes from the poller and from WAIT_CONNECT's postPoll, and
         * DISCOVERY_RESULT_RCVD from the discovery listener.
         */
        TNP_CONNECTED,
        TNP_DISCONNECTED,
        TNP_CONNECTION_REFUSED,
        POLL,
        REQUEST_CONNECT,
        REQUEST_DISCONNECT,
        REQUEST_INTERRUPT,
        /**
         * Raised only by gotoState, which calls the old and new states' handlers directly.
         */
        STATE_ENTRY,
        STATE_EXIT,
        TNP_SERVICES_DISCOVERED,
        DISCOVERY_RESULT_RCVD
    }

    /**
     * Base of every state. Each transition builds a new instance, so per-state counters start from
     * zero whenever a state is entered.
     */
    private abstract class State {

        /**
         * Read as elapsed seconds by every timeout check.
         */
        int polls = 0;

        /*
         * an event that occurred
         */
        void handleEvent(Event event, Object... arg) {
            // POLL is kept out of the log because it fires on every tick.
            if (event != Event.POLL) {
                Log.v(TAG, "<< handleEvent", event, "in", this);
            }
        }

        /**
         * @return the connected {@link WFTNPCommsClient}
         */
        WFTNPCommsClient getConnectedClient() {
            // Default for states without a usable client, which makes queueRead, queueWrite and
            // queueSetupNotification return QUEUE_DISABLED and queueReadRssi return false.
            return null;
        }

        /**
         * @return the {@link SensorConnectionState} for the {@link State}
         */
        abstract SensorConnectionState getSensorConnectionState();

        /**
         * @return true if connected to a remote client
         */
        final boolean isConnected() {
            return getSensorConnectionState().isConnected();
        }

        /**
         * @return true if disconnected from a remote client
         */
        final boolean isDisconnected() {
            return getSensorConnectionState().isDisconnected();
        }

        final Set<Integer> getCharTypes() {
            WFTNPCommsClient client = getConnectedClient();
            if (client != null) {
                return client.getCharTypes();
            } else {
                return new HashSet<>();
            }
        }

        /**
         * @return true if the {@link WFTNPCommsSM} should keep the phone awake in this {@link State}
         */
        abstract boolean hasWakeLock();

        /**
         * @return the number of times this state has been polled
         */
        long iterateStateTime() {
            // Example: the tenth POLL in CONNECTING returns 10, which equals
            // CONNECT_QUEUE_TIMEOUT_SEC and releases the queue slot.
            polls++;
            return polls;
        }

        /**
         * @return a String describing the {@link State}
         */
        @Override
        public abstract String toString();
    }

    /**
     * Initial state, held until connect() raises REQUEST_CONNECT.
     */
    private class State_NULL extends State {

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        public String toString() {
            return "NULL";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY:
                case STATE_EXIT:
                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_CONNECT:
                    gotoState(new State_WAIT_CONNECT());
                    break;

                case TNP_CONNECTED:
                case TNP_CONNECTION_REFUSED:
                case TNP_DISCONNECTED:
                case TNP_SERVICES_DISCOVERED:
                case REQUEST_DISCONNECT:
                case REQUEST_INTERRUPT:
                    // Client and request events before connect() are asserted, since nothing has
                    // been started yet.
                    Log.assert_("Unexpected event " + event + " in " + this);
                    break;

                case POLL:
                    iterateStateTime();
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    private class State_WAIT_CONNECT extends State {

        /**
         * Any non-zero count lets POLL skip the wait for discovery.
         */
        int discoveryResults = 0;

        /**
         * Set on entry once discovery has been posted, so exit posts the matching stop.
         */
        boolean isPreDiscovering = false;

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "WAIT_CONNECT";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY: {
                    synchronized (CONNECT_QUEUE) {
                        // Removing any earlier entry first keeps one entry per service and puts
                        // this one at the tail, behind services already waiting.
                        CONNECT_QUEUE.removeAll(mService);
                        CONNECT_QUEUE.add(mService);
                    }
                    // Discovery starts on the worker thread rather than under the lock held here.
                    postStartDiscovery();
                    isPreDiscovering = true;
                    break;
                }

                case STATE_EXIT:
                    if (isPreDiscovering) {
                        postStopDiscovery();
                    }
                    break;

                case DISCOVERY_RESULT_RCVD: {
                    discoveryResults++;
                    Log.v(TAG, "handleEvent DISCOVERY_RESULT_RCVD discoveryResults=" + discoveryResults);

                    // Polls at once instead of waiting for the next tick. This extra POLL also
                    // advances the poll count, so the state's count can run ahead of the seconds
                    // actually spent.
                    postPoll();
                    break;
                }

                case POLL: {
                    // Example: with no discovery result, polls 1 to 9 break out below; at poll 10
                    // the wait times out and the queue check runs anyway.
                    long sec = iterateStateTime();

                    if (isPreDiscovering) {
                        Log.v(TAG, "handleEvent POLL discoveryResults=" + discoveryResults);

                        if (discoveryResults == 0) {
                            if (sec < WAIT_FOR_DISCOVERY_RESULT_TIMEOUT_SEC) {
                                Log.d(TAG, "handleEvent POLL waiting discovery result");
                                break;
                            } else {
                                Log.d(TAG, "handleEvent POLL timeout waiting for discovery result");
                            }
                        }
                    }

                    synchronized (CONNECT_QUEUE) {
                        // Only the head may connect. Any other instance breaks out and checks
                        // again on its next poll.
                        WFTNPService first = CONNECT_QUEUE.getFirst();
                        if (first == null) {
                            // An empty queue is logged, and the connect goes ahead instead of
                            // waiting.
                            Log.e(TAG, "handleEvent POLL unexpected empty connect queue");
                            // Continue to connect
                        } else if (!first.equals(mService)) {
                            Log.d(TAG, "handleEvent POLL waiting for", first.getName(), "to connect");
                            break;
                        }
                    }

                    // gotoState first runs this state's exit, which posts stopDiscovery, and then
                    // CONNECTING's entry. The service stays at the head of the queue until
                    // CONNECTING's tenth poll or a later state's entry removes it.
                    gotoState(new State_CONNECTING());

                    break;
                }

                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                case TNP_SERVICES_DISCOVERED:
                case TNP_DISCONNECTED:
                case TNP_CONNECTION_REFUSED:
                case REQUEST_INTERRUPT:
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case REQUEST_DISCONNECT:
                    // Nothing has been connected yet, so no client is handed over.
                    gotoState(new State_DISCONNECTED(null));
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }

        void postStartDiscovery() {
            Log.v(TAG, ">> Handler post in postStartDiscovery");
            // Runs on the worker thread; the DiscoveryResult returned is only logged.
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in postStartDiscovery");

                    DiscoveryResult status = mParent.startDiscovery(mDiscoveryListener);
                    Log.v(TAG, "postStartDiscovery", status);
                }
            });
        }

        void postStopDiscovery() {
            Log.v(TAG, ">> Handler post in postStopDiscovery");
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in postStopDiscovery");
                    mParent.stopDiscovery(mDiscoveryListener);
                }
            });
        }

        void postPoll() {
            Log.v(TAG, ">> Handler post in postPoll");
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in postPoll");
                    // This handleEvent resolves to the enclosing State's own method. The POLL
                    // therefore reaches this state object directly instead of going through the
                    // machine-level handleEvent.
                    handleEvent(Event.POLL);
                }
            });
        }
    }

    private class State_CONNECTING extends State {

        /**
         * Holds the client created on entry, so later events can pass it to the next state to use
         * or disconnect.
         */
        final AtomicReference<WFTNPCommsClient> clientRef = new AtomicReference<>();

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "CONNECTING";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY: {
                    WFTNPCommsClient client = null;
                    // The handler is null when the worker thread is not running. In that case no
                    // connect is attempted and the state recovers as a GATT failure.
                    Handler workerHandler = mWorkerThread.getHandler();
                    if (workerHandler != null) {
                        synchronized (clientRef) {
                            // The client reports back through mWFTNPCommsClientCallback, with
                            // delivery on this worker handler.
                            client = mService.connect(mParent.getContext(), workerHandler, mWFTNPCommsClientCallback, mLogTag);
                            clientRef.set(client);
                        }
                    } else {
                        Log.e(TAG, "handleEvent forgot to start mWorkerThread");
                    }

                    if (client != null) {
                        Log.v(TAG, ">> WFTNPCommsSM connect OK");
                    } else {
                        Log.e(TAG, ">> WFTNPCommsSM connect FAILED");
                        // Runs inside the STATE_ENTRY step of the outer gotoState, its last step,
                        // so RECOVERING is current once control returns.
                        gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
                    }
                    break;
                }

                case STATE_EXIT:
                    break;

                case TNP_CONNECTED:
                    // Declared at switch scope, so the later case blocks assign and reuse this
                    // same variable.
                    WFTNPCommsClient client;

                    synchronized (clientRef) {
                        client = clientRef.get();
                    }

                    if (client == null) {
                        Log.e(TAG, "handleEvent no client");
                        // With no client there is nothing to discover on, so the state recovers
                        // and passes no dead client.
                        gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                        break;
                    }

                    // The service can still be at the head of the connect queue here. CONNECTED,
                    // RECOVERING or one of the ending states removes it on entry.
                    gotoState(new State_DISCOVERING_SERVICES(client));
                    break;

                case REQUEST_CONNECT:
                case TNP_SERVICES_DISCOVERED:
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case TNP_DISCONNECTED: {
                    synchronized (clientRef) {
                        client = clientRef.get();
                    }
                    // The client is passed on so RECOVERING can disconnect it on entry.
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
                    break;
                }

                case TNP_CONNECTION_REFUSED: {
                    synchronized (clientRef) {
                        client = clientRef.get();
                    }
                    gotoState(new State_CONNECTION_REFUSED(client));
                    break;
                }
                case DISCOVERY_RESULT_RCVD:
                    break;

                case POLL: {
                    synchronized (clientRef) {
                        client = clientRef.get();
                    }
                    long sec = iterateStateTime();

                    // Poll 10 only releases the queue slot, poll 60 times out, and in between
                    // every fifth poll logs progress. Because the checks are chained, the release
                    // and the timeout never fall on the same poll.
                    if (sec == CONNECT_QUEUE_TIMEOUT_SEC) {
                        synchronized (CONNECT_QUEUE) {
                            Log.w(TAG, "handleEvent releasing connect lock");
                            CONNECT_QUEUE.removeAll(mService);
                        }
                    } else if (sec >= CONNECTING_TIMEOUT_SEC) {
                        Log.e(TAG, "handleEvent TIMEOUT");
                        gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECT_GATT_TIMEOUT));
                    } else if (sec % 5 == 0) {
                        Log.v(TAG, "handleEvent still connecting...");
                    }
                    break;
                }

                case REQUEST_DISCONNECT:
                    synchronized (clientRef) {
                        client = clientRef.get();
                    }
                    gotoState(new State_DISCONNECTING(client));
                    break;

                case REQUEST_INTERRUPT:
                    synchronized (clientRef) {
                        client = clientRef.get();
                    }
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_INTERUPTED));
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    private class State_RECOVERING extends State {

        /**
         * Copied from the lock at construction: 2 when it follows interrupt(), otherwise 6.
         */
        final int recoveryTimeSec;

        /**
         * Client of the failed attempt, disconnected on entry; null when none was created.
         */
        final WFTNPCommsClient deadClient;

        State_RECOVERING(WFTNPCommsClient deadClient, SensorConnectionError error) {
            this.deadClient = deadClient;

            // Reading and resetting in one locked step means a pending interrupt delay is used by
            // exactly one recovery.
            synchronized (lock) {
                recoveryTimeSec = lock.recoveryTimeSec;
                lock.recoveryTimeSec = RECOVERY_TIMEOUT_SEC;
            }

            // Reported from the constructor, on the thread handling the event, before gotoState
            // makes this state current.
            mParent.onSensorConnectionError(error);
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            // Going from CONNECTING or DISCOVERING_SERVICES to here therefore posts no state
            // change. From CONNECTED the parent sees CONNECTING.
            return SensorConnectionState.CONNECTING;    // Yes CONNECTING, not DISCONNECTED
        }

        @Override
        public String toString() {
            return "RECOVERING";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);
            switch (event) {
                case STATE_ENTRY: {
                    // Leaving the queue lets the next waiting service connect during the recovery
                    // delay.
                    synchronized (CONNECT_QUEUE) {
                        CONNECT_QUEUE.removeAll(mService);
                    }
                    if (deadClient != null) {
                        deadClient.disconnect();
                    }
                    break;
                }
                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                case TNP_SERVICES_DISCOVERED:
                case TNP_CONNECTION_REFUSED:
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case POLL: {
                    long sec = iterateStateTime();
                    // Example: after interrupt() this state holds 2, so the second poll returns to
                    // WAIT_CONNECT, which queues the service again and restarts discovery.
                    if (sec >= recoveryTimeSec) {
                        Log.v(TAG, "handleEvent RECOVERY COMPLETE");
                        gotoState(new State_WAIT_CONNECT());
                    }
                }
                // The POLL case has no break of its own and falls through to the break below,
                // which ends it.
                case TNP_DISCONNECTED:
                case REQUEST_INTERRUPT:
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    gotoState(new State_DISCONNECTED(null));
                    break;

                case STATE_EXIT:
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    private class State_CONNECTION_REFUSED extends State {

        WFTNPCommsClient deadClient;

        State_CONNECTION_REFUSED(WFTNPCommsClient deadClient) {
            this.deadClient = deadClient;
            // Reported from the constructor, so the parent hears TNP_CONNECTION_REFUSED before the
            // state change is posted.
            mParent.onSensorConnectionError(SensorConnectionError.TNP_CONNECTION_REFUSED);
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            // No event handled in this state leads to another state, so a refusal ends this
            // instance's connection attempts.
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        public String toString() {
            return "REFUSED";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY: {
                    synchronized (CONNECT_QUEUE) {
                        CONNECT_QUEUE.removeAll(mService);
                    }
                    if (deadClient != null) {
                        deadClient = null;
                    }
                    Log.v(TAG, ">> WORKER handleEvent postDelayed in STATE_ENTRY");
                    // The 3000 ms delay lets the state-change post that handleEvent queues after
                    // this entry run first, along with any callbacks already posted.
                    mWorkerThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "<< WORKER handleEvent run in STATE_ENTRY, stopping thread");
                            mWorkerThread.stop();
                        }
                    }, 3000);
                    break;
                }
                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                case TNP_SERVICES_DISCOVERED:
                case TNP_DISCONNECTED:
                case TNP_CONNECTION_REFUSED:
                case POLL:
                case REQUEST_INTERRUPT:
                    // Even a new connect request is only logged, since this state has no way back
                    // to WAIT_CONNECT.
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case REQUEST_DISCONNECT:
                case DISCOVERY_RESULT_RCVD:
                case STATE_EXIT:
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    private class State_DISCOVERING_SERVICES extends State {

        /**
         * 1 for the discovery requested on entry, 2 after the retry at poll 10. It only labels the
         * events tracked by trackEvent.
         */
        int phase = 1;

        final WFTNPCommsClient client;

        State_DISCOVERING_SERVICES(WFTNPCommsClient client) {
            this.client = client;

            boolean charChangeImminent;
            synchronized (lock) {
                // Consumed here and only logged, so each notice applies to a single discovery.
                charChangeImminent = lock.charChangeImminent;
                lock.charChangeImminent = false;
            }
            Log.v(TAG, "State_DISCOVERING_SERVICES charChangeImminent=" + charChangeImminent);
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        public String toString() {
            return "DISCOVERING";
        }

        @Override
        WFTNPCommsClient getConnectedClient() {
            // Until characteristic types exist, queue requests are refused.
            // setupReadAndNotifications relies on this returning the client once they do.
            if (client.getCharTypes().isEmpty()) {
                return null;
            }

            return client;
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY: {
                    // A client that already knows its characteristics skips discovery and goes
                    // straight to CONNECTED.
                    Set<Integer> charTypes = client.getCharTypes();
                    int charTypeCount = charTypes.size();

                    if (charTypeCount > 0) {
                        Log.w(TAG, "handleEvent", charTypeCount, "chars already found in", this);
                        // Runs while this state is current. Its getConnectedClient returns the
                        // client here because the count is above zero.
                        setupReadAndNotifications();
                        mParent.onCharacteristicsDiscovered(charTypes);
                        // Both moves to CONNECTED happen within one event. Since the state goes
                        // from CONNECTING to CONNECTED, the parent gets a single state-change
                        // post.
                        gotoState(new State_CONNECTED(client));
                        trackEvent("charsExist");
                    } else {
                        // The reply comes back as TNP_SERVICES_DISCOVERED with its success flag. A
                        // false return means the request was not sent, so the state recovers at
                        // once.
                        boolean msgSent = client.discoverServices();
                        Log.ve(TAG, msgSent, ">> WFTNPCommsSM discoverServices", ToString.ok(msgSent));

                        if (!msgSent) {
                            gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                            trackEvent("reqFailed");
                        }
                    }
                    break;
                }

                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case TNP_SERVICES_DISCOVERED: {
                    // arg[0] is the Boolean posted by onServicesDiscovered.
                    boolean success = (Boolean) arg[0];
                    if (success) {
                        Set<Integer> charTypes = client.getCharTypes();
                        int charTypeCount = charTypes.size();
                        Log.v(TAG, "handleEvent", charTypeCount, "characteristics found in", this);
                        // Zero characteristic types still lead to CONNECTED, but with no
                        // notifications, no reads and no onCharacteristicsDiscovered call.
                        if (charTypeCount > 0) {
                            setupReadAndNotifications();
                            mParent.onCharacteristicsDiscovered(charTypes);
                        }

                        gotoState(new State_CONNECTED(client));
                        trackEvent("success");
                    } else {
                        gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                        trackEvent("rspFailed");
                    }
                    break;
                }

                case TNP_DISCONNECTED:
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECTION_LOST));
                    trackEvent("disconnected");
                    break;

                case TNP_CONNECTION_REFUSED:
                    gotoState(new State_CONNECTION_REFUSED(client));
                    trackEvent("refused");
                    break;

                case POLL:
                    long sec = iterateStateTime();

                    // Example: polls 1 to 9 wait, poll 10 sends discoverServices again and sets
                    // phase 2, and poll 20 gives up, tracked as timeout20-2. A reply in between is
                    // tracked with the current phase, such as success-2.
                    if (sec >= 20) {
                        Log.e(TAG, "handleEvent TIMEOUT in", this);
                        gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_DISCOVER_SERVICES_TIMEOUT));
                        trackEvent("timeout20");
                    } else if (sec == 10) {
                        Log.e(TAG, "handleEvent refresh TIMEOUT, revert to normal discovery in", this);
                        boolean msgSent = client.discoverServices();
                        Log.ve(TAG, msgSent, ">> WFTNPCommsSM discoverServices refresh=false", ToString.ok(msgSent));
                        phase = 2;
                    } else if (sec % 5 == 0) {
                        Log.v(TAG, "handleEvent still discovering...");
                    }
                    break;

                case REQUEST_DISCONNECT:
                    gotoState(new State_DISCONNECTING(client));
                    trackEvent("disconnect");
                    break;

                case REQUEST_INTERRUPT:
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_INTERUPTED));
                    trackEvent("interrupt");
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case STATE_EXIT:
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }

        private void trackEvent(String event) {
            // Records a BTLE-DiscoverServices event whose one pair maps the sensor type to the
            // event and phase, for example reqFailed-1.
            String msg1 = "" + mParent.getProductType().getSensorType();
            String msg2 = event + "-" + phase;
            Log.v(TAG, "trackEvent", msg2, "in", this);
            List details = new ArrayList<>();
            details.add(new PairNonNull(msg1, msg2));
            Log.trackEvent("BTLE-DiscoverServices", details);
        }
    }

    private class State_DISCONNECTING extends State {

        /**
         * Null when disconnecting from CONNECTING before its client was created.
         */
        final WFTNPCommsClient client;

        State_DISCONNECTING(WFTNPCommsClient client) {
            this.client = client;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTING;
        }

        @Override
        public String toString() {
            return "DISCONNECTING";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY:
                    synchronized (CONNECT_QUEUE) {
                        CONNECT_QUEUE.removeAll(mService);
                    }
                    if (client != null) {
                        // The TNP_DISCONNECTED this leads to moves the state on to DISCONNECTED;
                        // if it never arrives, the poll timeout does the same.
                        client.disconnect();
                    }
                    break;

                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                case TNP_SERVICES_DISCOVERED:
                case TNP_CONNECTION_REFUSED:
                case REQUEST_INTERRUPT:
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case TNP_DISCONNECTED:
                    // The client is passed on, and DISCONNECTED calls disconnect on it again on
                    // entry.
                    gotoState(new State_DISCONNECTED(client));
                    break;

                case DISCOVERY_RESULT_RCVD:
                case STATE_EXIT:
                    break;

                case REQUEST_DISCONNECT:
                    break;

                case POLL:
                    long sec = iterateStateTime();
                    // Example: with no disconnect callback, the tenth poll moves to DISCONNECTED.
                    if (sec >= DISCONNECTING_TIMEOUT_SEC) {
                        Log.e(TAG, "handleEvent TIMEOUT");
                        gotoState(new State_DISCONNECTED(client));
                    } else if (sec % 5 == 0) {
                        Log.v(TAG, "handleEvent still disconnecting...");
                    }
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    private class State_DISCONNECTED extends State {

        /**
         * Disconnected and cleared on entry; null when the state is reached from WAIT_CONNECT or
         * RECOVERING.
         */
        WFTNPCommsClient deadClient;

        State_DISCONNECTED(WFTNPCommsClient deadClient) {
            this.deadClient = deadClient;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        public String toString() {
            return "DISCONNECTED";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case STATE_ENTRY: {
                    synchronized (CONNECT_QUEUE) {
                        CONNECT_QUEUE.removeAll(mService);
                    }
                    if (deadClient != null) {
                        deadClient.disconnect();
                        deadClient = null;
                    }
                    Log.v(TAG, ">> WORKER handleEvent postDelayed in STATE_ENTRY");
                    // As in REFUSED, the worker stops 3000 ms later. That leaves time for the
                    // DISCONNECTED state-change post that handleEvent queues right after this
                    // entry.
                    mWorkerThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "<< WORKER handleEvent run in STATE_ENTRY, stopping thread");
                            mWorkerThread.stop();
                        }
                    }, 3000);
                    break;
                }

                case STATE_EXIT:
                    break;

                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                case TNP_SERVICES_DISCOVERED:
                case TNP_DISCONNECTED:
                case TNP_CONNECTION_REFUSED:
                case POLL:
                case REQUEST_INTERRUPT:
                    // No event leads out of this state, so this instance cannot connect again.
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case REQUEST_DISCONNECT:
                case DISCOVERY_RESULT_RCVD:
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    private class State_CONNECTED extends State {

        /**
         * Counts polls alongside the base count; it is used only to log once every 60 polls.
         */
        long pollCount = 0;

        final WFTNPCommsClient client;

        State_CONNECTED(WFTNPCommsClient client) {
            this.client = client;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTED;
        }

        @Override
        public String toString() {
            return "CONNECTED";
        }

        @Override
        WFTNPCommsClient getConnectedClient() {
            // The client is returned whatever its characteristic types, so queue requests are
            // accepted for the whole of this state.
            return client;
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        void handleEvent(Event event, Object... arg) {
            super.handleEvent(event, arg);

            switch (event) {
                case REQUEST_CONNECT:
                case TNP_CONNECTED:
                case TNP_SERVICES_DISCOVERED:
                    Log.e(TAG, "Unexpected event", event, "in", this);
                    break;

                case TNP_DISCONNECTED:
                    // A lost link reports BTLE_CONNECTION_LOST and recovers after 6 polls, and the
                    // parent sees CONNECTING.
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECTION_LOST));
                    break;

                case TNP_CONNECTION_REFUSED:
                    gotoState(new State_CONNECTION_REFUSED(client));
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    gotoState(new State_DISCONNECTING(client));
                    break;

                case REQUEST_INTERRUPT:
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_INTERUPTED));
                    break;

                case STATE_ENTRY: {
                    synchronized (CONNECT_QUEUE) {
                        // Releases the queue so the next waiting service can start connecting.
                        CONNECT_QUEUE.removeAll(mService);
                    }
                    break;
                }

                case STATE_EXIT:
                    break;

                case POLL:
                    long sec = iterateStateTime();
                    // Example: the parent receives 1 on the first poll after entering CONNECTED
                    // and 2 on the next.
                    mParent.onConnectedPoll(sec);
                    pollCount++;
                    if (pollCount % 60 == 0) {
                        Log.v(TAG, "handleEvent connected for", pollCount, "sec");
                    }
                    break;

                default:
                    Log.assert_(event);
                    break;
            }
        }
    }

    /**
     * Mutable machine state kept in one object so that its monitor guards it. Read and write these
     * fields only inside synchronized (lock).
     */
    private class MustLock {

        /**
         * Replaced only by gotoState.
         */
        State state = new State_NULL();

        boolean charChangeImminent = false;

        int recoveryTimeSec = RECOVERY_TIMEOUT_SEC;
    }

    /*
     * Set the state of the SM to newState, then exit the old state and enter the new one.
     */
    private void gotoState(State newState) {
        State currentState;
        synchronized (lock) {
            // The new state becomes current before the old one's exit runs, so anything handled
            // during exit or entry already sees the new state.
            currentState = lock.state;
            lock.state = newState;
            Log.v(TAG, "gotoState", currentState, ">>", newState);
        }

        if (!newState.isConnected()) {
            Log.v(TAG, "gotoState", newState, "cmds removed from queue");
        }

        // The poller runs in every state whose SensorConnectionState is not disconnected.
        if (newState.isDisconnected()) {
            mPoller.stop();
        } else {
            mPoller.restart(false);
        }

        boolean acquireWakeLock = newState.hasWakeLock();
        // hasWakeLock is true in WAIT_CONNECT, CONNECTING, RECOVERING, DISCOVERING_SERVICES and
        // CONNECTED, and false elsewhere.
        mWakeLock.acquire(mParent.getContext(), acquireWakeLock);
        // Exit of the old state comes before entry of the new one, for example WAIT_CONNECT
        // posting stopDiscovery before CONNECTING connects. An entry handler may call gotoState
        // again, nesting a further transition.
        currentState.handleEvent(Event.STATE_EXIT);
        newState.handleEvent(Event.STATE_ENTRY);
    }

    /**
     * Main Handler for state & event pairs.
     *
     * @param event one of the events listed above
     */
    private void handleEvent(Event event, Object... arg) {
        // Set only when the event changed the SensorConnectionState. The comparison covers every
        // transition the event caused, not just the first one.
        SensorConnectionState diffState = null;

        synchronized (lock) {
            SensorConnectionState oldState = lock.state.getSensorConnectionState();

            // The handler and any transitions it triggers run under the lock, so events from the
            // poller, the worker thread and callers are handled one at a time.
            lock.state.handleEvent(event, arg);

            SensorConnectionState newState = lock.state.getSensorConnectionState();
            // Example: CONNECTING to DISCOVERING_SERVICES reports nothing, since both report
            // CONNECTING, while DISCOVERING_SERVICES to CONNECTED reports CONNECTED.
            if (oldState != newState) {
                diffState = newState;
            }
        }

        if (diffState != null) {
            final SensorConnectionState finalChangedState = diffState;
            Log.v(TAG, ">> Handler post state changed in handleEvent");
            // The parent is told on the worker thread, after this method has released the lock.
            mWorkerThread.post(new Runnable() {

                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run state changed in handleEvent");
                    mParent.onDeviceConnectionStateChanged(finalChangedState);
                    Log.v(TAG, "handleEvent state changed", finalChangedState);
                }
            });
        }
    }

    private void setupReadAndNotifications() {
        ProductType productType = mParent.getProductType();

        WFTNPCommsClient client;
        synchronized (lock) {
            // Gets a client only while the current state returns one, which DISCOVERING_SERVICES
            // does once its client has characteristic types.
            client = lock.state.getConnectedClient();
        }
        if (client == null) {
            Log.e(TAG, "setupReadAndNotifications no client");
            return;
        }

        for (Integer charType : client.getCharTypes()) {
            // Indicate is chosen first and uses notifyType 0; notify uses 1. A type that needs
            // neither gets no descriptor write.
            if (BluetoothCharacteristicType.requiresIndicate(charType)) {
                queueSetupNotification(charType, 0);
            } else if (BluetoothCharacteristicType.requiresNotification(charType, productType)) {
                queueSetupNotification(charType, 1);
            }
            // Reads only where both the client and the characteristic type allow it; the results
            // arrive through onCharacteristicRead.
            if (client.supportsRead(charType) && BluetoothCharacteristicType.supportsRead(charType)) {
                queueRead(charType);
            }
        }

        // Read initial RSSI
        queueReadRssi();
    }
}
