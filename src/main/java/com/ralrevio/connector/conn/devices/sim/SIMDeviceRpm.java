/*
 * Turns a revolution generator into CSC Measurement packets for a single-helper device. Each 10 Hz
 * poll asks the generator for that tick's revolutions; when there are some, the subclass builds
 * the packet, and sendNextPacket hands it to a CSCM_Helper. Subclasses choose only which half of
 * the packet, crank or wheel, carries the numbers.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.characteristics.CSCM_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;

/**
 * Base for the simulated WAHOO_RPM sensors, which report one kind of revolutions (crank or wheel)
 * from a generator. A CSC Measurement is sent on each poll in which a revolution completed.
 */
public abstract class SIMDeviceRpm extends SIMDeviceSingleHelper {

    private final SIMRevsGenerator1024 mGeneratorRevs;

    protected SIMDeviceRpm(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer,
                           SIMRevsGenerator1024 generatorRevs) {
        super(context, connectionParams, observer);
        mGeneratorRevs = generatorRevs;
    }

    /**
     * @return the CSC Measurement of revs, the generator's revolution count and last revolution time
     */
    protected abstract CSCM_Packet createPacket(long timeMs, long upTimeMs, PairNonNull<Long, Long> revs);

    @Override
    protected CharacteristicHelper createHelper() {
        return new CSCM_Helper(mHelperObserver);
    }

    @Override
    protected Packet nextPacket(long timeMs, long upTimeMs, long tick) {
        final PairNonNull<Long, Long> next = mGeneratorRevs.next(tick);
        // A null from the generator means no revolution completed this tick, so nothing is sent.
        if (next == null) {
            return null;
        }
        return createPacket(timeMs, upTimeMs, next);
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
        // Polling at 10 Hz instead of the base class's 1 Hz lets a packet follow each revolution
        // closely. The empty 1 Hz override keeps the base class from sending a second time.
        sendNextPacket(timeMs, upTimeMs, tick);
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
    }
}
