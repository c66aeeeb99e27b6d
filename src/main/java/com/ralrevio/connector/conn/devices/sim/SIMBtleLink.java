/*
 * Gives the app's control point and device information helpers a Bluetooth LE device that is
 * really a simulated device. Writes and reads go straight to the Peer, which accepts or refuses
 * them. Values the Peer returns through send are posted to the main-thread handler, decoded there
 * and handed back to the Peer's onPacket while it is still connected. The queue, notification,
 * exclusive-mode and lifecycle calls of BaseBTLEDevice just return fixed results, because nothing
 * is ever queued. The link's connection state is always the Peer's.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.connector.packets.Packet;

/**
 * Simulates the Bluetooth LE link of a simulated device, for the app's own control point and
 * device information helpers: what a helper writes to or reads from a characteristic goes to the
 * simulated device (its Peer); what the device sends on a characteristic arrives later, on the
 * main thread, is decoded by the app's own Packet.create and goes to the device's helpers, as a
 * notification from a real device does. No radio traffic is sent.
 */
class SIMBtleLink extends BaseBTLEDevice {

    private static final String TAG = "SIMBtleLink";

    /**
     * The device side of the link.
     */
    interface Peer {

        /**
         * @return true if the device has that characteristic and takes the value written
         */
        boolean onWrite(int charType, byte[] data);

        /**
         * @return true if the device has that characteristic; its value follows through send
         */
        boolean onRead(int charType);

        /**
         * A value the device sent, decoded, for the device's helpers.
         */
        void onPacket(Packet packet);

        HardwareConnectorEnums.SensorConnectionState getConnectionState();
    }

    /**
     * Gets every write and read and supplies the connection state. Decoded values go back to it as
     * well, so the owning device stays the one source of truth for the link.
     */
    private final Peer mPeer;

    private final CharacteristicHelper.Observer mHelperObserver;

    /**
     * Every value the device sends passes through this handler. A helper's write or read therefore
     * returns before its answer is processed, as with a real notification.
     */
    private final Handler mHandler = Handler.main(TAG);

    SIMBtleLink(Context context, ConnectionParams cp, BaseDevice.Observer observer,
                CharacteristicHelper.Observer helperObserver, Peer peer) {
        super(context, cp, observer);
        mHelperObserver = helperObserver;
        mPeer = peer;
    }

    /**
     * The device sends a value on a characteristic (a notification or the answer to a read).
     */
    void send(final int charType, final byte[] value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decoding happens on the handler's thread, so a slow or failing decode never runs
                // inside the caller of send.
                final Packet packet = Packet.create(charType, value);
                Log.v(TAG, "SIMULATING", packet, ToString.toSmallString(value));
                // A value that Packet.create cannot decode (null) is dropped. So is one that
                // arrives after the device has disconnected, which can happen between the post and
                // the run.
                if (packet != null && mPeer.getConnectionState().isConnected()) {
                    mPeer.onPacket(packet);
                }
            }
        });
    }

    @Override
    public BTLEQueueResult queueWrite(int packetType, byte[] data, int timeoutMs, int retries) {
        // A refused write is reported as QUEUE_DISABLED. The helper then sees the same result as
        // when it writes to a characteristic the device lacks. Timeout and retries play no part,
        // since the write never waits.
        return mPeer.onWrite(packetType, data) ? BTLEQueueResult.QUEUE_COMMAND_OK : BTLEQueueResult.QUEUE_DISABLED;
    }

    @Override
    public BTLEQueueResult queueRead(int packetType) {
        // For an accepted read, the Peer only schedules the value through send, so the helper gets
        // the answer later as a packet.
        return mPeer.onRead(packetType) ? BTLEQueueResult.QUEUE_COMMAND_OK : BTLEQueueResult.QUEUE_DISABLED;
    }

    /**
     * The simulated device notifies what it notifies; nothing to switch.
     */
    @Override
    public BTLEQueueResult queueSetNotif(int packetType, boolean enable) {
        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * Nothing waits in a queue: each write reaches the device at once.
     */
    @Override
    public boolean isPacketTypeQueued(int packetType) {
        return false;
    }

    @Override
    public int clearCmdsWithPacketType(int packetType) {
        // Nothing is ever queued, so nothing is ever cleared.
        return 0;
    }

    @Override
    public void setCharChangeImminent(String owner) {
    }

    @Override
    public boolean requestExclusiveMode(String owner, Integer... packetTypes) {
        // Always granted: no other traffic on the link could compete with the owner.
        return true;
    }

    @Override
    public boolean releaseExclusiveMode(String owner) {
        return true;
    }

    @Override
    public boolean sendGetRssi() {
        // No RSSI request is ever made on the simulated link.
        return false;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The link belongs to its simulated device, which connects and disconnects it.
     */
    @Override
    public void init() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        // Read from the Peer rather than held here, so the link and its device can never disagree
        // about being connected.
        return mPeer.getConnectionState();
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return mHelperObserver;
    }
}
