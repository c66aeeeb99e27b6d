/*
 * Gives a simulated device exactly one CharacteristicHelper. The subclass builds it in
 * createHelper(), init() registers it, and each sendNextPacket call asks the subclass for a packet
 * and feeds it straight into that helper's processPacket, as a received packet would be. Nothing
 * is sent before init() or while disconnected, and a null packet skips that poll.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;

/**
 * Base for simulated devices with one helper, created in init(). Each {@link #sendNextPacket}
 * call hands the next simulated packet to that helper: once a second, unless a subclass polls
 * otherwise.
 */
public abstract class SIMDeviceSingleHelper extends SIMDevice {

    /**
     * Stays null until init(). The poller starts in the constructor, so the poll checks for null.
     */
    private CharacteristicHelper mHelper = null;

    protected SIMDeviceSingleHelper(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    /**
     * @return the helper registered by init(), built on mHelperObserver
     */
    protected abstract CharacteristicHelper createHelper();

    /**
     * @return the next simulated packet, or null when there is nothing to send this poll
     */
    protected abstract Packet nextPacket(long timeMs, long upTimeMs, long tick);

    @Override
    public void init() {
        super.init();

        // Created here, after super.init(), not in the constructor; until then sendNextPacket
        // finds null and returns.
        mHelper = createHelper();
        registerHelper(mHelper);
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
        sendNextPacket(timeMs, upTimeMs, tick);
    }

    /**
     * Sends the next simulated packet to the helper, once init() has run and while connected.
     */
    protected void sendNextPacket(long timeMs, long upTimeMs, long tick) {
        // Read once into a local so that the null check and the call use the same helper.
        final CharacteristicHelper helper = mHelper;
        if (helper == null || !isConnected()) {
            return;
        }
        final Packet packet = nextPacket(timeMs, upTimeMs, tick);
        if (packet == null) {
            return;
        }
        Log.v(TAG(), "SIMULATING", packet);
        helper.processPacket(packet);
    }
}
